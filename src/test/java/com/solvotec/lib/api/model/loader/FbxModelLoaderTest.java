/*
 * Tests the FBX loader by writing binary FBX 7400 data in memory from Node records and importing
 * it through the shared API. The first test builds two geometries with different normal and uv
 * layer mappings, plus a model and two materials joined by connections, then checks names,
 * materials and per-corner data after triangulation. The second test checks that text FBX is
 * rejected.
 */
package com.solvotec.lib.api.model.loader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvotec.lib.SolvotecLib;
import com.solvotec.lib.api.model.data.Mesh;
import com.solvotec.lib.api.model.data.ModelData;
import com.solvotec.lib.api.model.data.Vertex;
import com.solvotec.lib.api.model.format.ModelFormat;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;

import org.junit.jupiter.api.Test;

class FbxModelLoaderTest {

    /** A node of a binary FBX file that the test writes itself. */
    private record Node(String name, List<Object> properties, Node... children) {
    }

    private static float[] floats(float... values) {
        return values;
    }

    private static void assertVertex(Vertex vertex, float[] position, float[] uv, float[] normal) {
        assertArrayEquals(position, floats(vertex.getX(), vertex.getY(), vertex.getZ()));
        assertArrayEquals(uv, floats(vertex.getU(), vertex.getV()));
        assertArrayEquals(normal, floats(vertex.getNx(), vertex.getNy(), vertex.getNz()));
    }

    @Test
    void packedArraysPerPointLayersAndConnectionsAreRead() {
        // The polygon index ends on -1, the bitwise not of 0, so the quad is corners 1 2 3 0 and
        // splits into 1 2 3 and 1 3 0. Normals go per control point through NormalsIndex 0 1 0 1
        // and uvs per control point directly, so output vertex 2, control point 3 at 0 2 0, gets
        // uv 0 1 and normal 0 1 0.
        Node plate = new Node("Geometry", List.of(10L, "Plate\0\1Geometry", "Mesh"),
            new Node("Vertices", List.of(new double[]{0, 0, 0, 2, 0, 0, 2, 2, 0, 0, 2, 0})),
            new Node("PolygonVertexIndex", List.of(new int[]{1, 2, 3, -1})),
            new Node("LayerElementNormal", List.of(0),
                new Node("MappingInformationType", List.of("ByVertice")),
                new Node("ReferenceInformationType", List.of("IndexToDirect")),
                new Node("Normals", List.of(new double[]{0, 0, 1, 0, 1, 0})),
                new Node("NormalsIndex", List.of(new int[]{0, 1, 0, 1}))),
            new Node("LayerElementUV", List.of(0),
                new Node("MappingInformationType", List.of("ByVertex")),
                new Node("ReferenceInformationType", List.of("Direct")),
                new Node("UV", List.of(new double[]{0, 0, 1, 0, 1, 1, 0, 1}))));
        // This geometry's name is empty, so the mesh takes the name Lamp from the model it is
        // connected to. Its AllSame normal layer leaves the mesh without normals, while UVIndex 2
        // 1 0 picks a uv per polygon corner: the first corner, control point 1, gets uv 1 1.
        Node lamp = new Node("Geometry", List.of(20L, "\0\1Geometry", "Mesh"),
            new Node("Vertices", List.of(new double[]{0, 0, 0, 1, 0, 0, 0, 1, 0})),
            new Node("PolygonVertexIndex", List.of(new int[]{1, 2, -1})),
            new Node("LayerElementNormal", List.of(0),
                new Node("MappingInformationType", List.of("AllSame")),
                new Node("Normals", List.of(new double[]{0, 0, 1}))),
            new Node("LayerElementUV", List.of(0),
                new Node("MappingInformationType", List.of("ByPolygonVertex")),
                new Node("ReferenceInformationType", List.of("IndexToDirect")),
                new Node("UV", List.of(new double[]{0, 0, 0.5, 0.5, 1, 1})),
                new Node("UVIndex", List.of(new int[]{2, 1, 0}))));
        Node objects = new Node("Objects", List.of(), plate, lamp,
            new Node("Model", List.of(30L, "Lamp\0\1Model", "Mesh")),
            new Node("Material", List.of(40L, "Glass\0\1Material", "")),
            new Node("Material", List.of(41L, "Metal\0\1Material", "")));
        // Each C record links a child id to a parent id: geometry 20 and both materials hang off
        // model 30; of the two materials, the lamp mesh gets Glass, and Plate has no link, so its
        // material is null.
        Node connections = new Node("Connections", List.of(),
            new Node("C", List.of("OO", 20L, 30L)),
            new Node("C", List.of("OO", 40L, 30L)),
            new Node("C", List.of("OO", 41L, 30L)));

        ModelData model = SolvotecLib.MODEL_IMPORT_API.importModel(
            new ByteArrayInputStream(fbx7400(objects, connections)), ModelFormat.FBX);

        assertEquals(List.of("Plate", "Lamp"), model.getMeshes().stream().map(Mesh::getName).toList());
        Mesh plateMesh = model.getMeshes().get(0);
        assertNull(plateMesh.getMaterialName());
        assertTrue(plateMesh.hasNormals() && plateMesh.hasUVs());
        List<Vertex> corners = plateMesh.getVertices();
        assertEquals(6, corners.size());
        assertVertex(corners.get(1), floats(2, 2, 0), floats(1, 1), floats(0, 0, 1));
        assertVertex(corners.get(2), floats(0, 2, 0), floats(0, 1), floats(0, 1, 0));
        assertVertex(corners.get(5), floats(0, 0, 0), floats(0, 0), floats(0, 0, 1));

        Mesh lampMesh = model.getMeshes().get(1);
        assertEquals("Glass", lampMesh.getMaterialName());
        assertFalse(lampMesh.hasNormals());
        assertTrue(lampMesh.hasUVs());
        assertVertex(lampMesh.getVertices().get(0), floats(1, 0, 0), floats(1, 1), floats(0, 0, 0));
        assertVertex(lampMesh.getVertices().get(2), floats(0, 0, 0), floats(0, 0), floats(0, 0, 0));
    }

    @Test
    void dataThatIsNotBinaryFbxThrows() {
        // Text FBX has no binary header, so loading fails with a message that starts Not a binary
        // FBX file.
        InputStream text = new ByteArrayInputStream("; FBX 7.4.0 project file".getBytes(StandardCharsets.UTF_8));
        RuntimeException error = assertThrows(RuntimeException.class,
            () -> SolvotecLib.MODEL_IMPORT_API.importModel(text, ModelFormat.FBX));
        assertTrue(error.getMessage().startsWith("Not a binary FBX file"));
    }

    /** Version 7400 (32-bit node records) with zlib-packed double arrays. */
    private static byte[] fbx7400(Node... nodes) {
        // A fixed 4096-byte buffer is enough for these nodes; more data would overflow it.
        ByteBuffer out = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        // The binary FBX magic, followed by the version as a little-endian 32-bit integer.
        out.put("Kaydara FBX Binary  \0\u001A\0".getBytes(StandardCharsets.ISO_8859_1)).putInt(7400);
        for (Node node : nodes) {
            write(out, node);
        }
        // A record of 13 zero bytes closes the top-level node list: three 32-bit fields and a name
        // length in the 7400 layout.
        out.put(new byte[13]);
        return Arrays.copyOf(out.array(), out.position());
    }

    private static void write(ByteBuffer out, Node node) {
        int start = out.position();
        // Leaves 12 bytes for the end offset, property count and property byte length, which are
        // filled in once known, then writes the one-byte name length and the name.
        out.position(start + 12).put((byte) node.name().length()).put(node.name().getBytes(StandardCharsets.ISO_8859_1));
        int propertiesStart = out.position();
        for (Object property : node.properties()) {
            if (property instanceof Long value) {
                out.put((byte) 'L').putLong(value);
            } else if (property instanceof Integer value) {
                out.put((byte) 'I').putInt(value);
            } else if (property instanceof String value) {
                out.put((byte) 'S').putInt(value.length()).put(value.getBytes(StandardCharsets.ISO_8859_1));
            } else if (property instanceof int[] values) {
                out.put((byte) 'i').putInt(values.length).putInt(0).putInt(values.length * 4);
                Arrays.stream(values).forEach(out::putInt);
            } else {
                // Any other property is taken to be a double array, stored zlib-packed with
                // encoding 1 and the packed byte length.
                double[] values = (double[]) property;
                ByteBuffer raw = ByteBuffer.allocate(values.length * 8).order(ByteOrder.LITTLE_ENDIAN);
                Arrays.stream(values).forEach(raw::putDouble);
                Deflater deflater = new Deflater();
                deflater.setInput(raw.array());
                deflater.finish();
                // 64 spare bytes leave room for data that does not shrink when packed.
                byte[] packed = new byte[raw.capacity() + 64];
                int length = deflater.deflate(packed);
                out.put((byte) 'd').putInt(values.length).putInt(1).putInt(length).put(packed, 0, length);
            }
        }
        int propertiesEnd = out.position();
        for (Node child : node.children()) {
            write(out, child);
        }
        // Only nodes with children end their child list with a 13-byte null record.
        if (node.children().length > 0) {
            out.put(new byte[13]);
        }
        // The end offset is absolute, which holds because the buffer starts at file offset 0; the
        // three header fields are written back by index without moving the position.
        out.putInt(start, out.position()).putInt(start + 4, node.properties().size())
            .putInt(start + 8, propertiesEnd - propertiesStart);
    }
}
