/*
 * Parses Wavefront OBJ text line by line into ModelData. Positions, normals and UVs go into lists
 * shared by the whole file, because OBJ indices are global. parseFace resolves each face against
 * these lists and adds it to the current mesh as fresh vertices in triangle fans. A "default" mesh
 * is open from the start; o and g lines open a new mesh only once the current one has vertices,
 * and usemtl names the current mesh's material.
 */
package com.solvotec.lib.api.model.loader;

import com.solvotec.lib.api.model.data.Mesh;
import com.solvotec.lib.api.model.data.ModelData;
import com.solvotec.lib.api.model.data.Vertex;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ObjModelLoader implements ModelLoader {
    
    @Override
    public ModelData load(File file) {
        try (FileInputStream fis = new FileInputStream(file);
             BufferedInputStream bis = new BufferedInputStream(fis)) {
            // Every ".obj" in the file name is removed to name the model.
            return load(bis, file.getName().replace(".obj", ""));
        } catch (IOException e) {
            throw new RuntimeException("Failed to load OBJ file: " + file.getPath(), e);
        }
    }
    
    @Override
    public ModelData load(InputStream stream) {
        return load(stream, "imported_model");
    }
    
    @Override
    public ModelData load(ResourceLocation location) {
        // The URL that the callback also receives is not used.
        return ModelResource.load(location, (stream, url) -> load(stream, location.toString()));
    }
    
    private ModelData load(InputStream stream, String modelName) {
        ModelData model = new ModelData(modelName);
        Mesh currentMesh = new Mesh("default");
        // The default mesh is added up front, so a file with no faces still yields one empty mesh
        // named default.
        model.addMesh(currentMesh);
        
        List<float[]> positions = new ArrayList<>();
        List<float[]> normals = new ArrayList<>();
        List<float[]> uvs = new ArrayList<>();
        Map<String, Integer> materialIndex = new HashMap<>();
        
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming lets indented lines parse like others and turns whitespace-only lines
                // into skipped blanks.
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                
                // The line splits on runs of whitespace, and parts[0] is the keyword.
                String[] parts = line.split("\\s+");
                String type = parts[0];
                
                switch (type) {
                    case "v":
                        // Lines with too few values are skipped, and values past the needed ones
                        // are ignored, such as a fourth v value or a third vt value.
                        if (parts.length >= 4) {
                            float x = Float.parseFloat(parts[1]);
                            float y = Float.parseFloat(parts[2]);
                            float z = Float.parseFloat(parts[3]);
                            positions.add(new float[]{x, y, z});
                        }
                        break;
                        
                    case "vn":
                        if (parts.length >= 4) {
                            float nx = Float.parseFloat(parts[1]);
                            float ny = Float.parseFloat(parts[2]);
                            float nz = Float.parseFloat(parts[3]);
                            normals.add(new float[]{nx, ny, nz});
                        }
                        break;
                        
                    case "vt":
                        if (parts.length >= 3) {
                            float u = Float.parseFloat(parts[1]);
                            float v = Float.parseFloat(parts[2]);
                            uvs.add(new float[]{u, v});
                        }
                        break;
                        
                    case "f":
                        // Faces go to whichever mesh is current.
                        parseFace(parts, currentMesh, positions, normals, uvs);
                        break;
                        
                    case "o":
                    case "g":
                        // An o or g before any face keeps the default mesh, and the name on that
                        // line is dropped.
                        if (!currentMesh.getVertices().isEmpty()) {
                            // An unnamed group gets mesh_ plus the current mesh count, so it is
                            // mesh_1 when only the default mesh exists.
                            currentMesh = new Mesh(parts.length > 1 ? parts[1] : "mesh_" + model.getMeshes().size());
                            currentMesh.setHasUVs(!uvs.isEmpty());
                            currentMesh.setHasNormals(!normals.isEmpty());
                            model.addMesh(currentMesh);
                        }
                        break;
                        
                    case "usemtl":
                        if (parts.length > 1) {
                            // The material applies to the current mesh only, so a later group
                            // starts without one.
                            currentMesh.setMaterialName(parts[1]);
                        }
                        break;
                        
                    // mtllib and any keyword not listed here are ignored.
                    case "mtllib":
                        break;
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Error reading OBJ data", e);
        }
        
        return model;
    }
    
    /**
     * Each token is "v", "v/vt", "v//vn" or "v/vt/vn"; its 1-based OBJ indices are stored 0-based,
     * and negative ones, which count back from the last entry read so far, as that entry's index.
     */
    private void parseFace(String[] parts, Mesh mesh, List<float[]> positions, 
                          List<float[]> normals, List<float[]> uvs) {
        List<int[]> faceVertices = new ArrayList<>();
        
        // The tokens after f are the polygon's corners.
        for (int i = 1; i < parts.length; i++) {
            String[] indices = parts[i].split("/");
            // position, uv and normal index; -1 marks a missing uv or normal
            int[] vertexData = new int[]{0, -1, -1};
            
            vertexData[0] = objIndex(indices[0], positions.size());
            
            if (indices.length > 1 && !indices[1].isEmpty()) {
                vertexData[1] = objIndex(indices[1], uvs.size());
            }
            
            if (indices.length > 2 && !indices[2].isEmpty()) {
                vertexData[2] = objIndex(indices[2], normals.size());
            }
            
            faceVertices.add(vertexData);
        }
        
        // triangulate the polygon as a fan around its first vertex
        for (int i = 1; i < faceVertices.size() - 1; i++) {
            // A polygon of n corners gives n - 2 triangles, so a quad gives (0,1,2) and (0,2,3);
            // fewer than three corners give none.
            int[] v0 = faceVertices.get(0);
            int[] v1 = faceVertices.get(i);
            int[] v2 = faceVertices.get(i + 1);
            
            addVertexFromData(mesh, v0, positions, normals, uvs);
            addVertexFromData(mesh, v1, positions, normals, uvs);
            addVertexFromData(mesh, v2, positions, normals, uvs);
        }
        
        // The flags reflect whether any UV or normal line has been read so far, not whether this
        // face uses one.
        mesh.setHasUVs(!uvs.isEmpty());
        mesh.setHasNormals(!normals.isEmpty());
    }
    
    private int objIndex(String index, int count) {
        int value = Integer.parseInt(index);
        // "1" gives 0, and "-1" with 3 entries read gives 2, the last entry.
        return value < 0 ? count + value : value - 1;
    }
    
    private void addVertexFromData(Mesh mesh, int[] data, List<float[]> positions,
                                  List<float[]> normals, List<float[]> uvs) {
        // The position index must fall within the positions read so far.
        float[] pos = positions.get(data[0]);
        float x = pos[0], y = pos[1], z = pos[2];
        
        Vertex vertex;
        // A missing or out-of-range UV or normal index leaves the vertex without that value.
        if (data[1] >= 0 && data[1] < uvs.size()) {
            float[] uv = uvs.get(data[1]);
            vertex = new Vertex(x, y, z, uv[0], uv[1]);
        } else {
            vertex = new Vertex(x, y, z);
        }
        
        if (data[2] >= 0 && data[2] < normals.size()) {
            float[] norm = normals.get(data[2]);
            vertex.setNx(norm[0]);
            vertex.setNy(norm[1]);
            vertex.setNz(norm[2]);
        }
        
        mesh.addVertex(vertex);
        // Each added vertex gets its own index, equal to its position in the vertex list.
        mesh.addIndex(mesh.getVertices().size() - 1);
    }
    
    @Override
    public String[] getSupportedExtensions() {
        return new String[]{"obj"};
    }
}
