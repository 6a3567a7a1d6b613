/*
 * Turns a binary FBX byte stream into ModelData. The whole input is read into a little-endian
 * buffer, the magic and version are checked, and readNode builds a tree of Node records, each with
 * typed properties and nested records. The Objects children are indexed by id, and the OO links of
 * Connections are kept as child and parent pairs. Each Geometry with a PolygonVertexIndex then
 * becomes a Mesh, named after its parent Model and given that Model's first child Material through
 * linked. readGeometry fans each polygon into triangles and reads the positions plus any normal
 * and UV layer it can map.
 */
package com.solvotec.lib.api.model.loader;

import com.solvotec.lib.api.model.data.Mesh;
import com.solvotec.lib.api.model.data.ModelData;
import com.solvotec.lib.api.model.data.Vertex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import net.minecraft.resources.ResourceLocation;

/**
 * Reads binary FBX (7.x): a mesh for each Objects/Geometry, named after its connected Model and
 * given that Model's first Material. ASCII FBX is not read.
 */
public class FbxModelLoader implements ModelLoader {
    /**
     * The input must begin with these bytes, and a 4-byte version number follows them.
     */
    private static final byte[] MAGIC = "Kaydara FBX Binary  \0\u001A\0".getBytes(StandardCharsets.ISO_8859_1);
    
    @Override
    public ModelData load(File file) {
        try (FileInputStream fis = new FileInputStream(file);
             BufferedInputStream bis = new BufferedInputStream(fis)) {
            // Every ".fbx" in the file name is removed to name the model, and an IOException from
            // opening the file is rethrown unchecked.
            return load(bis, file.getName().replace(".fbx", ""));
        } catch (IOException e) {
            throw new RuntimeException("Failed to load FBX file: " + file.getPath(), e);
        }
    }
    
    @Override
    public ModelData load(InputStream stream) {
        // A stream carries no name, so the model gets this fixed one.
        return load(stream, "fbx_import");
    }
    
    @Override
    public ModelData load(ResourceLocation location) {
        // The URL that the callback also receives is not used; the model is named by the location
        // string.
        return ModelResource.load(location, (stream, url) -> load(stream, location.toString()));
    }
    
    private ModelData load(InputStream stream, String modelName) {
        Node root = new Node("");
        try {
            byte[] bytes = stream.readAllBytes();
            // Shorter input, or input with a different leading magic, is rejected before parsing;
            // the length check also ensures the version int can be read.
            if (bytes.length < MAGIC.length + 4 || !Arrays.equals(bytes, 0, MAGIC.length, MAGIC, 0, MAGIC.length)) {
                throw new RuntimeException("Not a binary FBX file: " + modelName);
            }
            // Reading starts right after the magic, at the version field.
            ByteBuffer data = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).position(MAGIC.length);
            // From version 7500 on, a node's offsets and counts are 64-bit.
            boolean wide = data.getInt() >= 7500;
            Node node;
            // Top-level records are read until the all-zero record that closes the list, and
            // nothing after that record is read.
            while ((node = readNode(data, wide)) != null) {
                root.children.add(node);
            }
        } catch (IOException | DataFormatException e) {
            throw new RuntimeException("Error reading FBX data", e);
        }
        
        // LinkedHashMap keeps file order, so meshes come out in the order of their Geometry
        // objects; a repeated id replaces the earlier node.
        Map<Long, Node> objects = new LinkedHashMap<>();
        Node objectList = root.child("Objects");
        for (Node object : objectList != null ? objectList.children : List.<Node>of()) {
            // An object's first property is its 64-bit id, which readProperty returns as a Long.
            objects.put((Long) object.properties.get(0), object);
        }
        // Each object to object link as {child id, parent id}, in file order.
        List<long[]> links = new ArrayList<>();
        Node connections = root.child("Connections");
        for (Node link : connections != null ? connections.children : List.<Node>of()) {
            // Only C records whose first property is "OO" are object-to-object links, and other
            // link kinds are skipped.
            if (link.name.equals("C") && "OO".equals(link.properties.get(0))) {
                links.add(new long[]{(Long) link.properties.get(1), (Long) link.properties.get(2)});
            }
        }
        
        ModelData model = new ModelData(modelName);
        for (Node geometry : objects.values().stream().filter(o -> o.name.equals("Geometry")).toList()) {
            // A Geometry without polygon data gives no mesh.
            if (geometry.child("PolygonVertexIndex") == null) {
                continue;
            }
            long geometryId = (Long) geometry.properties.get(0);
            // With from = 0, linked looks for a parent Model; without one, the mesh takes the
            // Geometry's own name.
            Node owner = linked(links, objects, geometryId, 0, "Model");
            Mesh mesh = new Mesh(objectName(owner != null ? owner : geometry));
            // With from = 1, linked looks for the first Material among the Model's children in
            // file order; without a Model there is no material.
            Node material = owner != null ? linked(links, objects, (Long) owner.properties.get(0), 1, "Material") : null;
            if (material != null) {
                mesh.setMaterialName(objectName(material));
            }
            readGeometry(geometry, mesh);
            model.addMesh(mesh);
        }
        return model;
    }
    
    /**
     * Returns null for the all-zero record that closes a node list.
     */
    private Node readNode(ByteBuffer data, boolean wide) throws DataFormatException {
        // end is an absolute file offset, which equals the buffer position because the whole file
        // is wrapped. In the narrow form the 32-bit fields are read unsigned.
        long end = wide ? data.getLong() : Integer.toUnsignedLong(data.getInt());
        long propertyCount = wide ? data.getLong() : Integer.toUnsignedLong(data.getInt());
        // The property list length is not needed: the properties are read one by one.
        if (wide) data.getLong(); else data.getInt();
        // Reading the name-length byte finishes the header, so a null record (13 zero bytes, or 25
        // when wide) is fully consumed before the method returns.
        byte[] name = new byte[data.get() & 0xFF];
        if (end == 0) {
            return null;
        }
        data.get(name);
        Node node = new Node(new String(name, StandardCharsets.UTF_8));
        // Properties are read in order, each after its type byte, which leaves the position at the
        // first nested record.
        for (long i = 0; i < propertyCount; i++) {
            node.properties.add(readProperty(data));
        }
        Node child;
        // Nested records are read until end is reached or a null record closes the child list.
        while (data.position() < end && (child = readNode(data, wide)) != null) {
            node.children.add(child);
        }
        // Jumping to end puts the buffer at the next sibling, whatever the child loop consumed.
        data.position((int) end);
        return node;
    }
    
    /**
     * Arrays of every element type are read as double[], which holds int32 values exactly.
     */
    private Object readProperty(ByteBuffer data) throws DataFormatException {
        // The type code is one ASCII byte: uppercase codes are scalars or length-prefixed blobs,
        // and lowercase codes are arrays.
        char type = (char) data.get();
        switch (type) {
            case 'Y': return data.getShort();
            // A 'C' value is one byte and reads as true when it is nonzero.
            case 'C': return data.get() != 0;
            case 'I': return data.getInt();
            case 'F': return data.getFloat();
            case 'D': return data.getDouble();
            case 'L': return data.getLong();
            case 'S':
            case 'R':
                // S and R carry a 32-bit byte length; S is decoded as UTF-8 text and R is kept as
                // raw bytes.
                byte[] bytes = new byte[data.getInt()];
                data.get(bytes);
                return type == 'S' ? new String(bytes, StandardCharsets.UTF_8) : bytes;
            case 'f':
            case 'd':
            case 'l':
            case 'i':
            case 'b':
                return readArray(data, type);
            default:
                // Any other code throws, because the rest of the record could not be located.
                throw new RuntimeException("Unknown FBX property type: " + type);
        }
    }
    
    private double[] readArray(ByteBuffer data, char type) throws DataFormatException {
        // The array header holds the element count, the encoding (1 means zlib, any other value
        // means raw) and the stored byte length. The stored bytes are always read, so the position
        // moves past the array.
        int count = data.getInt();
        int encoding = data.getInt();
        byte[] bytes = new byte[data.getInt()];
        data.get(bytes);
        if (encoding == 1) {
            // zlib-packed: inflate into exactly count elements.
            Inflater inflater = new Inflater();
            inflater.setInput(bytes);
            // Element widths are 8 bytes for d and l, 1 for b, and 4 for f and i, so 100 floats
            // inflate into 400 bytes.
            byte[] unpacked = new byte[count * (type == 'd' || type == 'l' ? 8 : type == 'b' ? 1 : 4)];
            int filled = 0;
            // Inflation stops once the buffer is full, the stream ends or no input remains; any
            // unfilled bytes stay zero.
            while (filled < unpacked.length && !inflater.finished() && !inflater.needsInput()) {
                filled += inflater.inflate(unpacked, filled, unpacked.length - filled);
            }
            // end releases the Inflater's native resources.
            inflater.end();
            bytes = unpacked;
        }
        ByteBuffer values = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        double[] result = new double[count];
        // Each element is widened to double, so an 'i' value of -5 becomes -5.0.
        for (int i = 0; i < count; i++) {
            switch (type) {
                case 'f': result[i] = values.getFloat(); break;
                case 'd': result[i] = values.getDouble(); break;
                case 'l': result[i] = values.getLong(); break;
                case 'i': result[i] = values.getInt(); break;
                default: result[i] = values.get(); break;
            }
        }
        return result;
    }
    
    /**
     * Each polygon of PolygonVertexIndex, whose last corner is stored as -index-1, is fanned into
     * triangles, and each corner becomes a new vertex, as ObjModelLoader does.
     */
    private void readGeometry(Node geometry, Mesh mesh) {
        // Vertices holds x, y and z for each control point, so point p sits at 3p to 3p+2.
        double[] positions = geometry.array("Vertices");
        double[] polygons = geometry.array("PolygonVertexIndex");
        Node normals = layer(geometry, "LayerElementNormal");
        Node uvs = layer(geometry, "LayerElementUV");
        double[] normalValues = normals != null ? normals.array("Normals") : null;
        double[] uvValues = uvs != null ? uvs.array("UV") : null;
        // The per-corner lookup tables are built once, so the loop below can find normal and UV
        // values by corner position.
        int[] normalIndices = normals != null ? layerIndices(normals, "NormalsIndex", polygons) : null;
        int[] uvIndices = uvs != null ? layerIndices(uvs, "UVIndex", polygons) : null;
        // A layer with an unsupported mapping counts as absent here too, because layer returns
        // null for it.
        mesh.setHasNormals(normals != null);
        mesh.setHasUVs(uvs != null);
        
        int next = 0;
        int start = 0;
        // A negative entry closes a polygon that spans start to corner. For [0, 1, 2, -4], corner
        // 3 closes it and gives triangles (0,1,2) and (0,2,3), with -4 read as point 3.
        for (int corner = 0; corner < polygons.length; corner++) {
            if (polygons[corner] >= 0) {
                continue;
            }
            // A polygon of n corners yields n - 2 triangles, and one with fewer than three corners
            // yields none.
            for (int i = start + 1; i < corner; i++) {
                for (int c : new int[]{start, i, i + 1}) {
                    int point = (int) polygons[c];
                    point = point < 0 ? -point - 1 : point;
                    float x = (float) positions[point * 3];
                    float y = (float) positions[point * 3 + 1];
                    float z = (float) positions[point * 3 + 2];
                    
                    Vertex vertex;
                    if (uvs != null) {
                        // UV values come in pairs, so UV entry k starts at 2k.
                        int uv = uvIndices[c] * 2;
                        vertex = new Vertex(x, y, z, (float) uvValues[uv], (float) uvValues[uv + 1]);
                    } else {
                        vertex = new Vertex(x, y, z);
                    }
                    if (normals != null) {
                        int normal = normalIndices[c] * 3;
                        vertex.setNx((float) normalValues[normal]);
                        vertex.setNy((float) normalValues[normal + 1]);
                        vertex.setNz((float) normalValues[normal + 2]);
                    }
                    mesh.addVertex(vertex);
                    // Indices just count up, so no vertex is shared between triangles.
                    mesh.addIndex(next++);
                }
            }
            // The next polygon starts right after the closing corner.
            start = corner + 1;
        }
    }
    
    /**
     * The layer element, or null where it is absent or mapped otherwise than per polygon corner or
     * per control point.
     */
    private Node layer(Node geometry, String name) {
        Node layer = geometry.child(name);
        if (layer == null) {
            return null;
        }
        // A present layer must have a MappingInformationType child.
        Object mapping = layer.child("MappingInformationType").properties.get(0);
        // Any other mapping returns null, which readGeometry treats as no layer.
        return List.of("ByPolygonVertex", "ByVertice", "ByVertex").contains(mapping) ? layer : null;
    }
    
    /**
     * For each polygon corner, where its value stands in the layer's value array.
     */
    private int[] layerIndices(Node layer, String indexName, double[] polygons) {
        // By-corner layers find values by corner position; by-control-point layers use the
        // corner's decoded point, so a corner value of -4 gives point 3.
        boolean byCorner = layer.child("MappingInformationType").properties.get(0).equals("ByPolygonVertex");
        Node reference = layer.child("ReferenceInformationType");
        // Only IndexToDirect goes through the layer's index array. Otherwise, including when
        // ReferenceInformationType is missing, the position or point is itself the value index.
        double[] indices = reference != null && reference.properties.get(0).equals("IndexToDirect")
            ? layer.array(indexName) : null;
        int[] result = new int[polygons.length];
        for (int corner = 0; corner < polygons.length; corner++) {
            int point = (int) polygons[corner];
            int index = byCorner ? corner : point < 0 ? -point - 1 : point;
            result[corner] = indices != null ? (int) indices[index] : index;
        }
        return result;
    }
    
    /**
     * The first object of that node name linked to id: from 0 looks for its parents, from 1 for its
     * children.
     */
    private Node linked(List<long[]> links, Map<Long, Node> objects, long id, int from, String name) {
        // Links are scanned in file order and the first match wins; link[from] is the known id and
        // link[1 - from] is the candidate.
        for (long[] link : links) {
            Node other = objects.get(link[1 - from]);
            // Ids that are missing from Objects, and objects with another node name, are passed
            // over.
            if (link[from] == id && other != null && other.name.equals(name)) {
                return other;
            }
        }
        return null;
    }
    
    /**
     * An object's name property reads "Name\0\1Class".
     */
    private String objectName(Node object) {
        String name = (String) object.properties.get(1);
        // Without the separator the whole string is the name; "Cube\0\1Model" yields "Cube".
        int end = name.indexOf("\0\1");
        return end >= 0 ? name.substring(0, end) : name;
    }
    
    /**
     * One parsed record: its name, its typed properties in order, and its nested records.
     */
    private static class Node {
        private final String name;
        private final List<Object> properties = new ArrayList<>();
        private final List<Node> children = new ArrayList<>();
        
        private Node(String name) {
            this.name = name;
        }
        
        /**
         * Returns the first child with that name, or null.
         */
        private Node child(String childName) {
            for (Node child : children) {
                if (child.name.equals(childName)) {
                    return child;
                }
            }
            return null;
        }
        
        private double[] array(String childName) {
            // The child must exist and its first property must be an array, which readArray
            // returns as double[].
            return (double[]) child(childName).properties.get(0);
        }
    }
    
    @Override
    public String[] getSupportedExtensions() {
        return new String[]{"fbx"};
    }
}
