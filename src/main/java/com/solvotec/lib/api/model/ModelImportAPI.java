/*
 * Imports model data by passing each request to the ModelLoader registered for its ModelFormat,
 * whether the source is a File, an InputStream or a ResourceLocation. Loaders for OBJ, FBX and
 * GLTF are registered at construction, and registerLoader can add or replace one per format.
 * Loaded ModelData can be stored by id in a ModelRegistry, and one BoneSystem is held alongside
 * for callers to fetch.
 */
package com.solvotec.lib.api.model;

import com.solvotec.lib.api.model.bone.BoneSystem;
import com.solvotec.lib.api.model.data.ModelData;
import com.solvotec.lib.api.model.format.ModelFormat;
import com.solvotec.lib.api.model.loader.FbxModelLoader;
import com.solvotec.lib.api.model.loader.GltfModelLoader;
import com.solvotec.lib.api.model.loader.ModelLoader;
import com.solvotec.lib.api.model.loader.ObjModelLoader;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ModelImportAPI {

    /**
     * One loader per format; a second registration for the same format replaces the first.
     */
    private final Map<ModelFormat, ModelLoader> modelLoaders = new HashMap<>();
    private final BoneSystem boneSystem = new BoneSystem();
    private final ModelRegistry modelRegistry = new ModelRegistry();

    public ModelImportAPI() {
        registerLoader(ModelFormat.OBJ, new ObjModelLoader());
        registerLoader(ModelFormat.FBX, new FbxModelLoader());
        registerLoader(ModelFormat.GLTF, new GltfModelLoader());
    }

    public void registerLoader(ModelFormat format, ModelLoader loader) {
        // A null format or loader is ignored rather than stored, so the map never holds a null.
        if (format == null || loader == null) return;
        modelLoaders.put(format, loader);
    }

    public ModelData importModel(File file, ModelFormat format) {
        // A null format also fails here, because no loader is stored under null, giving the
        // message "No loader registered for format: null". Exceptions from the loader propagate to
        // the caller.
        ModelLoader loader = modelLoaders.get(format);
        if (loader == null) {
            throw new IllegalArgumentException("No loader registered for format: " + format);
        }
        return loader.load(file);
    }

    public ModelData importModel(InputStream stream, ModelFormat format) {
        ModelLoader loader = modelLoaders.get(format);
        if (loader == null) {
            throw new IllegalArgumentException("No loader registered for format: " + format);
        }
        return loader.load(stream);
    }

    public ModelData importModel(ResourceLocation location, ModelFormat format) {
        ModelLoader loader = modelLoaders.get(format);
        if (loader == null) {
            throw new IllegalArgumentException("No loader registered for format: " + format);
        }
        return loader.load(location);
    }

    public BoneSystem getBoneSystem() {
        return boneSystem;
    }

    public ModelRegistry getModelRegistry() {
        return modelRegistry;
    }

    /**
     * Delegates to ModelRegistry.register, which drops null ids or models and overwrites any
     * existing entry.
     */
    public void registerModel(ResourceLocation id, ModelData model) {
        modelRegistry.register(id, model);
    }

    public ModelData getModel(ResourceLocation id) {
        return modelRegistry.get(id);
    }

    public boolean isFormatSupported(ModelFormat format) {
        return modelLoaders.containsKey(format);
    }

    /**
     * The order follows HashMap iteration and is not guaranteed.
     */
    public ModelFormat[] getSupportedFormats() {
        return modelLoaders.keySet().toArray(new ModelFormat[0]);
    }
}
