package com.solvotec.lib.api.model.loader;

import com.solvotec.lib.api.model.data.ModelData;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;

/**
 * A mod ships its models in its jar, so a ResourceLocation names assets/<namespace>/<path> on the
 * class path.
 */
final class ModelResource {
    
    private ModelResource() {
    }
    
    /**
     * Opens the resource and hands its stream and URL to the loader's own reading.
     */
    static ModelData load(ResourceLocation location, BiFunction<InputStream, URL, ModelData> reader) {
        String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        URL resource = ModelResource.class.getClassLoader().getResource(path);
        if (resource == null) {
            throw new RuntimeException("No model resource for " + location + " at " + path);
        }
        try (InputStream stream = resource.openStream()) {
            return reader.apply(stream, resource);
        } catch (IOException e) {
            throw new RuntimeException("Failed to load model resource: " + location, e);
        }
    }
}
