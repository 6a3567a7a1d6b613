package com.solvotec.lib.api.model.loader;

import com.solvotec.lib.api.model.data.ModelData;

import java.io.File;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

public class FbxModelLoader implements ModelLoader {
    
    @Override
    public ModelData load(File file) {
        // Placeholder implementation for FBX loading
        ModelData model = new ModelData(file.getName().replace(".fbx", ""));
        // Every case-sensitive ".fbx" in the name is removed: "tree.fbx" gives "tree", while
        // "TREE.FBX" stays whole.
        return model;
    }
    
    @Override
    public ModelData load(InputStream stream) {
        // Placeholder implementation for FBX loading
        ModelData model = new ModelData("fbx_import");
        // A stream carries no file name, so every stream-loaded model is named "fbx_import".
        return model;
    }
    
    @Override
    public ModelData load(ResourceLocation location) {
        // Placeholder implementation for FBX loading
        ModelData model = new ModelData(location.toString());
        return model;
    }
    
    @Override
    public String[] getSupportedExtensions() {
        return new String[]{"fbx"};
    }
}
