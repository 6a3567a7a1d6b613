package com.solvotec.lib.api.model.loader;

import com.solvotec.lib.api.model.data.ModelData;

import java.io.File;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

/**
 * Implementations turn a file, a stream or a resource location into ModelData; extensions are
 * listed without the dot, as in "gltf".
 */
public interface ModelLoader {
    
    /**
     * @param file The file to load
     * @return the loaded model
     */
    ModelData load(File file);
    
    /**
     * @param stream The input stream to read from
     * @return the loaded model
     */
    ModelData load(InputStream stream);
    
    /**
     * @param location The resource location
     * @return the loaded model
     */
    ModelData load(ResourceLocation location);
    
    /**
     * Gets the supported file extensions for this loader
     * @return Array of file extensions (without the dot)
     */
    String[] getSupportedExtensions();
}
