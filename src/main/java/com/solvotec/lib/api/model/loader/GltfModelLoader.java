/*
 * Turns glTF 2.0 input into ModelData. The bytes are read whole: a .glb container is split into
 * its JSON and BIN chunks, and anything else is parsed as JSON. Each entry of buffers is loaded
 * from the BIN chunk, a base64 data URI or a file relative to base, in JSON order so that
 * bufferView indices line up. Every triangle primitive of every mesh becomes its own Mesh, and
 * read fetches its attributes and indices as doubles by going from accessor to bufferView to
 * buffer.
 */
package com.solvotec.lib.api.model.loader;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvotec.lib.api.model.data.Mesh;
import com.solvotec.lib.api.model.data.ModelData;
import com.solvotec.lib.api.model.data.Vertex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Reads glTF 2.0, as .gltf JSON or as .glb, into a mesh for each triangle primitive of each glTF
 * mesh.
 */
public class GltfModelLoader implements ModelLoader {
    /**
     * Gives the components per element for the accessor types read here; VEC3, for example, gives
     * 3 values per element.
     */
    private static final Map<String, Integer> COMPONENTS = Map.of("SCALAR", 1, "VEC2", 2, "VEC3", 3, "VEC4", 4);
    
    @Override
    public ModelData load(File file) {
        try (FileInputStream fis = new FileInputStream(file);
             BufferedInputStream bis = new BufferedInputStream(fis)) {
            // The file's own URL is the base for outside buffers, and every ".gltf" and ".glb" is
            // removed from the file name to name the model.
            return load(bis, file.getName().replace(".gltf", "").replace(".glb", ""), file.toURI().toURL());
        } catch (IOException e) {
            throw new RuntimeException("Failed to load glTF file: " + file.getPath(), e);
        }
    }
    
    @Override
    public ModelData load(InputStream stream) {
        // With no base, only buffers in the BIN chunk or in data URIs can be read.
        return load(stream, "gltf_import", null);
    }
    
    @Override
    public ModelData load(ResourceLocation location) {
        // A buffer that names an outside file is found beside the resource.
        return ModelResource.load(location, (stream, url) -> load(stream, location.toString(), url));
    }
    
    /**
     * Buffers that name an outside file are read relative to base, which is null for a stream.
     */
    private ModelData load(InputStream stream, String modelName, URL base) {
        try {
            byte[] bytes = stream.readAllBytes();
            JsonObject json;
            byte[] binChunk = null;
            // 20 bytes covers the 12-byte header plus the first chunk's 8-byte header, and the
            // magic then tells .glb apart from JSON text.
            if (bytes.length >= 20 && new String(bytes, 0, 4, StandardCharsets.ISO_8859_1).equals("glTF")) {
                // .glb: a 12-byte header, the JSON chunk, then the BIN chunk, each chunk after its
                // length and type.
                ByteBuffer glb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                // The first chunk's length is at offset 12 and its data starts at 20; a jsonLength
                // of 100 puts the BIN header at 120 and its data at 128.
                int jsonLength = glb.getInt(12);
                json = JsonParser.parseString(new String(bytes, 20, jsonLength, StandardCharsets.UTF_8)).getAsJsonObject();
                int binStart = 20 + jsonLength;
                // The BIN chunk is read only when its 8-byte header fits, and its length comes
                // from the header's first int.
                if (binStart + 8 <= bytes.length) {
                    binChunk = Arrays.copyOfRange(bytes, binStart + 8, binStart + 8 + glb.getInt(binStart));
                }
            } else {
                json = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            
            List<ByteBuffer> buffers = new ArrayList<>();
            for (JsonElement element : array(json, "buffers")) {
                JsonObject buffer = element.getAsJsonObject();
                // A buffer without a uri refers to the BIN chunk, which is null when there is
                // none.
                String uri = buffer.has("uri") ? buffer.get("uri").getAsString() : null;
                byte[] data;
                if (uri == null) {
                    data = binChunk;
                } else if (uri.startsWith("data:")) {
                    // Everything after the first comma is decoded as base64.
                    data = Base64.getDecoder().decode(uri.substring(uri.indexOf(',') + 1));
                } else if (base == null) {
                    throw new RuntimeException("A glTF stream can't reach the outside buffer " + uri);
                } else {
                    // A relative uri resolves against base, and the outside stream is closed after
                    // it is read.
                    try (InputStream outside = new URL(base, uri).openStream()) {
                        data = outside.readAllBytes();
                    }
                }
                buffers.add(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
            }
            
            ModelData model = new ModelData(modelName);
            JsonArray meshes = array(json, "meshes");
            for (int m = 0; m < meshes.size(); m++) {
                JsonObject gltfMesh = meshes.get(m).getAsJsonObject();
                // An unnamed mesh is called mesh_ plus its index, and all primitives of one mesh
                // share that name.
                String meshName = gltfMesh.has("name") ? gltfMesh.get("name").getAsString() : "mesh_" + m;
                for (JsonElement element : array(gltfMesh, "primitives")) {
                    JsonObject primitive = element.getAsJsonObject();
                    // Only triangles (mode 4, the default) become meshes.
                    if (intOr(primitive, "mode", 4) == 4) {
                        model.addMesh(readPrimitive(json, buffers, primitive, meshName));
                    }
                }
            }
            return model;
        } catch (IOException e) {
            throw new RuntimeException("Error reading glTF data", e);
        }
    }
    
    private Mesh readPrimitive(JsonObject json, List<ByteBuffer> buffers, JsonObject primitive, String meshName) {
        JsonObject attributes = primitive.getAsJsonObject("attributes");
        // POSITION is required, while NORMAL and TEXCOORD_0 are optional.
        double[] positions = read(json, buffers, attributes.get("POSITION").getAsInt());
        double[] normals = attributes.has("NORMAL") ? read(json, buffers, attributes.get("NORMAL").getAsInt()) : null;
        double[] uvs = attributes.has("TEXCOORD_0") ? read(json, buffers, attributes.get("TEXCOORD_0").getAsInt()) : null;
        
        Mesh mesh = new Mesh(meshName);
        mesh.setHasNormals(normals != null);
        mesh.setHasUVs(uvs != null);
        if (primitive.has("material")) {
            // The material index points into the top-level materials array; an unnamed material
            // leaves the mesh's material unset.
            JsonObject material = json.getAsJsonArray("materials").get(primitive.get("material").getAsInt()).getAsJsonObject();
            if (material.has("name")) {
                mesh.setMaterialName(material.get("name").getAsString());
            }
        }
        
        // Vertex i takes element i of each attribute, so the attribute accessors are read as
        // having the same count.
        int count = positions.length / 3;
        for (int i = 0; i < count; i++) {
            float x = (float) positions[i * 3];
            float y = (float) positions[i * 3 + 1];
            float z = (float) positions[i * 3 + 2];
            // UVs come in pairs, so vertex i's UV starts at 2i.
            Vertex vertex = uvs != null ? new Vertex(x, y, z, (float) uvs[i * 2], (float) uvs[i * 2 + 1]) : new Vertex(x, y, z);
            if (normals != null) {
                vertex.setNx((float) normals[i * 3]);
                vertex.setNy((float) normals[i * 3 + 1]);
                vertex.setNz((float) normals[i * 3 + 2]);
            }
            mesh.addVertex(vertex);
        }
        
        // Without an indices accessor the vertices are taken in order.
        if (primitive.has("indices")) {
            for (double index : read(json, buffers, primitive.get("indices").getAsInt())) {
                // read returns the index values as doubles, and they are truncated to int.
                mesh.addIndex((int) index);
            }
        } else {
            for (int i = 0; i < count; i++) {
                // For example, 6 positions without indices give indices 0 to 5, which make two
                // triangles.
                mesh.addIndex(i);
            }
        }
        return mesh;
    }
    
    /**
     * An accessor's components through its bufferView, read as floats (5126) or as unsigned bytes
     * (5121), shorts (5123) or ints (5125).
     */
    private double[] read(JsonObject json, List<ByteBuffer> buffers, int accessorIndex) {
        // The accessor, the bufferView and the buffer are each looked up by index from the one
        // before.
        JsonObject accessor = json.getAsJsonArray("accessors").get(accessorIndex).getAsJsonObject();
        JsonObject view = json.getAsJsonArray("bufferViews").get(accessor.get("bufferView").getAsInt()).getAsJsonObject();
        ByteBuffer buffer = buffers.get(view.get("buffer").getAsInt());
        int components = COMPONENTS.get(accessor.get("type").getAsString());
        int componentType = accessor.get("componentType").getAsInt();
        // The component width is 1 byte for 5121, 2 for 5123, and 4 for any other type, which
        // covers 5125 and 5126.
        int size = componentType == 5121 ? 1 : componentType == 5123 ? 2 : 4;
        // Without byteStride, elements are tightly packed; VEC3 floats, for example, sit 12 bytes
        // apart.
        int stride = intOr(view, "byteStride", size * components);
        // The two offsets add up: the view's start in the buffer and the accessor's start within
        // the view.
        int offset = intOr(view, "byteOffset", 0) + intOr(accessor, "byteOffset", 0);
        
        double[] values = new double[accessor.get("count").getAsInt() * components];
        for (int i = 0; i < values.length; i++) {
            // Value i is component i % components of element i / components; for VEC3 floats with
            // stride 12, i = 4 reads at offset + 12 + 4.
            int at = offset + (i / components) * stride + (i % components) * size;
            switch (componentType) {
                case 5126: values[i] = buffer.getFloat(at); break;
                // The masks read 5121 and 5123 values as unsigned.
                case 5121: values[i] = buffer.get(at) & 0xFF; break;
                case 5123: values[i] = buffer.getShort(at) & 0xFFFF; break;
                // Any unmatched type, including 5125, is read as an unsigned 32-bit int.
                default: values[i] = Integer.toUnsignedLong(buffer.getInt(at)); break;
            }
        }
        return values;
    }
    
    private JsonArray array(JsonObject object, String name) {
        // A missing array becomes an empty one, so loops over it run zero times.
        return object.has(name) ? object.getAsJsonArray(name) : new JsonArray();
    }
    
    private int intOr(JsonObject object, String name, int fallback) {
        // The fallback is used only when the key is absent.
        return object.has(name) ? object.get(name).getAsInt() : fallback;
    }
    
    @Override
    public String[] getSupportedExtensions() {
        return new String[]{"gltf", "glb"};
    }
}
