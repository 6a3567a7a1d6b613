package com.solvotec.lib.api.model.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A named model made of meshes, in the order they were added.
 */
public class ModelData {
    private final String name;
    private final List<Mesh> meshes = new ArrayList<>();
    
    public ModelData(String name) {
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    
    public void addMesh(Mesh mesh) {
        meshes.add(mesh);
    }
    
    /**
     * A copy, as Mesh's getters give, so edits to the result never reach the model.
     */
    public List<Mesh> getMeshes() {
        return new ArrayList<>(meshes);
    }
}
