/*
 * Holds one named triangle mesh: a vertex list, an index list into it, an optional material name
 * and two flags that say whether the vertices carry normals and UVs. The loaders fill it through
 * the add and set methods.
 */
package com.solvotec.lib.api.model.data;

import java.util.ArrayList;
import java.util.List;

public class Mesh {
    private final String name;
    /**
     * Both getters return copies, so only addVertex and addIndex change these lists.
     */
    private final List<Vertex> vertices = new ArrayList<>();
    private final List<Integer> indices = new ArrayList<>();
    private String materialName;
    /**
     * The caller sets these flags; they are not derived from the vertices.
     */
    private boolean hasNormals;
    private boolean hasUVs;
    
    public Mesh(String name) {
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    
    public void addVertex(Vertex vertex) {
        vertices.add(vertex);
    }
    
    public List<Vertex> getVertices() {
        return new ArrayList<>(vertices);
    }
    
    public void addIndex(int index) {
        indices.add(index);
    }
    
    public List<Integer> getIndices() {
        return new ArrayList<>(indices);
    }
    
    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }
    
    public String getMaterialName() {
        return materialName;
    }
    
    public void setHasNormals(boolean hasNormals) {
        this.hasNormals = hasNormals;
    }
    
    public boolean hasNormals() {
        return hasNormals;
    }
    
    public void setHasUVs(boolean hasUVs) {
        this.hasUVs = hasUVs;
    }
    
    public boolean hasUVs() {
        return hasUVs;
    }
}
