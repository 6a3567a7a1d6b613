package com.solvotec.lib.api.model.loader;

import com.solvotec.lib.api.model.data.ModelData;

import java.io.File;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

public class GltfModelLoader implements ModelLoader {
    
    @Override
    public ModelData load(File file) {
        // Placeholder implementation for GLTF loading
        ModelData model = new ModelData(file.getName().replace(".gltf", "").replace(".glb", ""));
        // Both extensions are stripped in turn, case-sensitively: "car.gltf" and "car.glb" both
        // give "car".
        return model;
    }
    
    @Override
    public ModelData load(InputStream stream) {
        // Placeholder implementation for GLTF loading
        ModelData model = new ModelData("gltf_import");
        // A stream carries no file name, so every stream-loaded model shares the name
        // "gltf_import".
        return model;
    }
    
    @Override
    public ModelData load(ResourceLocation location) {
        // Placeholder implementation for GLTF loading
        ModelData model = new ModelData(location.toString());
        return model;
    }
    
    @Override
    public String[] getSupportedExtensions() {
        return new String[]{"gltf", "glb"};
    }
}
