/*
 * Tests the shared model import API: reading OBJ, FBX and glTF models from files, streams and mod
 * resources, routing each format to its registered loader, and the registry and bone system it
 * holds. The sample OBJ text and the resources under assets/examplemod/models give known corners
 * to check after triangulation. The registry and bone tests clear the shared instances first,
 * because other tests use them too.
 */
package com.solvotec.lib.api.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvotec.lib.SolvotecLib;
import com.solvotec.lib.api.model.bone.Bone;
import com.solvotec.lib.api.model.bone.BoneSystem;
import com.solvotec.lib.api.model.data.Mesh;
import com.solvotec.lib.api.model.data.ModelData;
import com.solvotec.lib.api.model.data.Vertex;
import com.solvotec.lib.api.model.format.ModelFormat;
import com.solvotec.lib.api.model.loader.ObjModelLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ModelImportAPITest {
    /**
     * An OBJ quad with positions, uvs and one normal in the default group with material stone,
     * then a group lid with material wood holding a triangle whose corners give no uv.
     */
    private static final String QUAD_AND_LID = String.join("\n",
        "mtllib rock.mtl",
        "v 0 0 0", "v 1 0 0", "v 1 1 0", "v 0 1 0",
        "vt 0 0", "vt 1 0", "vt 1 1", "vt 0 1",
        "vn 0 0 1",
        "usemtl stone",
        "f 1/1/1 2/2/1 3/3/1 4/4/1",
        "g lid",
        "usemtl wood",
        "f 1//1 3//1 4//1");

    private final ModelImportAPI models = SolvotecLib.MODEL_IMPORT_API;

    private static float[] position(Vertex vertex) {
        return new float[]{vertex.getX(), vertex.getY(), vertex.getZ()};
    }

    @Test
    void objFromFileAndStreamGivesAMeshPerGroupWithTriangulatedPolygons(@TempDir Path dir) throws Exception {
        File file = Files.writeString(dir.resolve("rock.obj"), QUAD_AND_LID).toFile();
        ModelData fromFile = models.importModel(file, ModelFormat.OBJ);
        ModelData fromStream = models.importModel(
            new ByteArrayInputStream(QUAD_AND_LID.getBytes(StandardCharsets.UTF_8)), ModelFormat.OBJ);
        // A file import takes its name from the file name without extension, rock; a stream has no
        // name, so it gets imported_model.
        assertEquals("rock", fromFile.getName());
        assertEquals("imported_model", fromStream.getName());

        for (ModelData model : List.of(fromFile, fromStream)) {
            List<Mesh> meshes = model.getMeshes();
            // Faces that come before any g line go into a mesh named default.
            assertEquals(List.of("default", "lid"), meshes.stream().map(Mesh::getName).toList());
            Mesh quad = meshes.get(0);
            assertEquals("stone", quad.getMaterialName());
            // The quad is split as a fan from its first corner into 1 2 3 and 1 3 4, and each
            // corner is copied, giving six vertices indexed 0 to 5; vertex 5 is corner 4, at 0 1 0
            // with uv 0 1.
            assertEquals(List.of(0, 1, 2, 3, 4, 5), quad.getIndices());
            assertTrue(quad.hasUVs() && quad.hasNormals());
            Vertex corner = quad.getVertices().get(5);
            assertArrayEquals(new float[]{0, 1, 0}, position(corner));
            assertArrayEquals(new float[]{0, 1}, new float[]{corner.getU(), corner.getV()});
            assertArrayEquals(new float[]{0, 0, 1}, new float[]{corner.getNx(), corner.getNy(), corner.getNz()});

            Mesh lid = meshes.get(1);
            assertEquals("wood", lid.getMaterialName());
            assertEquals(3, lid.getVertices().size());
            assertArrayEquals(new float[]{1, 1, 0}, position(lid.getVertices().get(1)));
            // In lid the second corner is OBJ vertex 3, at 1 1 0, and its u stays 0 because the
            // face gives no uv.
            assertEquals(0, lid.getVertices().get(1).getU());
        }
    }

    /**
     * The v expected at corner 1 1 0 is 1 for FBX and 0 for glTF, and each format gives a stream
     * import its own name.
     */
    @ParameterizedTest
    @CsvSource({"quad.fbx, FBX, fbx_import, 1", "quad.glb, GLTF, gltf_import, 0"})
    void exportedQuadFromFileAndStreamGivesItsMesh(String resource, ModelFormat format, String streamName, float cornerV)
            throws Exception {
        File file = new File(getClass().getResource("/assets/examplemod/models/" + resource).toURI());
        ModelData fromFile = models.importModel(file, format);
        ModelData fromStream;
        try (InputStream stream = getClass().getResourceAsStream("/assets/examplemod/models/" + resource)) {
            fromStream = models.importModel(stream, format);
        }
        assertEquals("quad", fromFile.getName());
        assertEquals(streamName, fromStream.getName());

        for (ModelData model : List.of(fromFile, fromStream)) {
            assertEquals(1, model.getMeshes().size());
            Mesh quad = model.getMeshes().get(0);
            assertEquals("Quad", quad.getName());
            assertEquals("Stone", quad.getMaterialName());
            assertTrue(quad.hasNormals() && quad.hasUVs());
            List<Integer> indices = quad.getIndices();
            assertEquals(6, indices.size());
            // Index 2 is the last corner of the first triangle and index 5 the last corner of the
            // second.
            Vertex corner = quad.getVertices().get(indices.get(2));
            assertArrayEquals(new float[]{1, 1, 0}, position(corner));
            assertArrayEquals(new float[]{1, cornerV}, new float[]{corner.getU(), corner.getV()});
            assertArrayEquals(new float[]{0, 0, 1}, new float[]{corner.getNx(), corner.getNy(), corner.getNz()});
            assertArrayEquals(new float[]{0, 1, 0}, position(quad.getVertices().get(indices.get(5))));
        }
    }

    @Test
    void unreadableObjDataThrows(@TempDir Path dir) {
        assertThrows(RuntimeException.class, () -> models.importModel(dir.resolve("missing.obj").toFile(), ModelFormat.OBJ));
        InputStream badFace = new ByteArrayInputStream("v 0 0 0\nf 1 2 3".getBytes(StandardCharsets.UTF_8));
        // A face that names vertices 2 and 3 when only one exists fails with an
        // IndexOutOfBoundsException that is not wrapped in another exception.
        assertThrows(IndexOutOfBoundsException.class, () -> models.importModel(badFace, ModelFormat.OBJ));
    }

    @Test
    void modelsAreImportedFromTheirModsAssetsByResourceLocation() {
        // A ResourceLocation is read from assets/examplemod/models/rock.obj on the class path, and
        // the model takes the whole location as its name.
        ResourceLocation rock = new ResourceLocation("examplemod", "models/rock.obj");
        ModelData obj = models.importModel(rock, ModelFormat.OBJ);
        assertEquals("examplemod:models/rock.obj", obj.getName());
        assertEquals("granite", obj.getMeshes().get(0).getMaterialName());
        assertEquals(3, obj.getMeshes().get(0).getVertices().size());

        Mesh fbx = models.importModel(new ResourceLocation("examplemod", "models/quad.fbx"), ModelFormat.FBX).getMeshes().get(0);
        assertEquals("Quad", fbx.getName());
        // The FBX quad gives six vertices, one per triangle corner, while the glb quad below
        // reuses vertices 0 and 2 through its indices.
        assertEquals(6, fbx.getVertices().size());
        Mesh glb = models.importModel(new ResourceLocation("examplemod", "models/quad.glb"), ModelFormat.GLTF).getMeshes().get(0);
        assertEquals(List.of(0, 1, 2, 0, 2, 3), glb.getIndices());
        Mesh gltf = models.importModel(new ResourceLocation("examplemod", "models/tri.gltf"), ModelFormat.GLTF).getMeshes().get(0);
        assertEquals("Tri", gltf.getName());
        assertArrayEquals(new float[]{2, 0, 0}, position(gltf.getVertices().get(1)));

        ResourceLocation missing = new ResourceLocation("examplemod", "models/missing.obj");
        RuntimeException error = assertThrows(RuntimeException.class, () -> models.importModel(missing, ModelFormat.OBJ));
        // The message names the location that was not found.
        assertTrue(error.getMessage().contains("examplemod:models/missing.obj"), error.getMessage());
    }

    @Test
    void importsAreRoutedToTheLoaderRegisteredForTheFormat() {
        assertEquals(Set.of(ModelFormat.values()), Set.of(models.getSupportedFormats()));
        assertTrue(models.isFormatSupported(ModelFormat.FBX));
        // Each import entry point rejects a null format with an IllegalArgumentException, whatever
        // the input.
        assertFalse(models.isFormatSupported(null));
        InputStream empty = new ByteArrayInputStream(new byte[0]);
        assertThrows(IllegalArgumentException.class, () -> models.importModel(empty, null));
        assertThrows(IllegalArgumentException.class, () -> models.importModel(new File("a.obj"), null));
        assertThrows(IllegalArgumentException.class,
            () -> models.importModel(new ResourceLocation("test", "a.obj"), null));

        // A separate instance, so the loaders registered here do not reach the shared one.
        ModelImportAPI own = new ModelImportAPI();
        // FBX now maps to the OBJ loader, so OBJ text read as FBX loads and gets the stream name
        // imported_model.
        own.registerLoader(ModelFormat.FBX, new ObjModelLoader());
        // Registering null for GLTF still leaves the format reported as supported.
        own.registerLoader(ModelFormat.GLTF, null);
        // f 1 1 1 uses the single vertex for all three corners, which is valid input.
        ModelData read = own.importModel(new ByteArrayInputStream("v 0 0 0\nf 1 1 1".getBytes(StandardCharsets.UTF_8)), ModelFormat.FBX);
        assertEquals("imported_model", read.getName());
        assertTrue(own.isFormatSupported(ModelFormat.GLTF));
    }

    @Test
    void registeredModelsAreFoundByIdUntilRemoved() {
        ModelRegistry registry = models.getModelRegistry();
        registry.clear();
        ResourceLocation rockId = new ResourceLocation("test", "rock");
        ModelData rock = new ModelData("rock");
        models.registerModel(rockId, rock);
        // A null model is not stored, so the size below is 1.
        models.registerModel(new ResourceLocation("test", "none"), null);

        // A new but equal ResourceLocation finds the model, so lookups go by value.
        assertSame(rock, models.getModel(new ResourceLocation("test", "rock")));
        assertTrue(registry.has(rockId));
        assertEquals(1, registry.size());
        assertEquals(Map.of(rockId, rock), registry.getAll());
        registry.remove(rockId);
        assertNull(models.getModel(rockId));
        assertEquals(0, registry.size());
    }

    @Test
    void bonesLinkPoseAndResetToTheirBindPose() {
        BoneSystem bones = models.getBoneSystem();
        bones.clear();
        Bone body = new Bone("body");
        Bone arm = new Bone("arm");
        body.addChild(arm);
        bones.addBone(body);
        bones.addBone(arm);
        assertSame(body, arm.getParent());
        assertEquals(List.of(arm), body.getChildren());
        assertSame(body, bones.getRootBone());
        Bone hand = new Bone("hand");
        arm.addChild(hand);
        // A bone has one parent: adding hand to body moves it out of arm's children, and setParent
        // moves it back.
        body.addChild(hand);
        assertEquals(List.of(), arm.getChildren());
        hand.setParent(arm);
        assertEquals(List.of(arm), body.getChildren());
        assertEquals(List.of(hand), arm.getChildren());

        arm.setBindPosition(1, 0, 0);
        // The translation 0 2 0 offsets the bind position 1 0 0 to 1 2 0; the second call's null
        // translation and rotation leave those as they are, while the scales compound to 2 × 2 = 4
        // on each axis.
        arm.applyTransform(new Vector3f(0, 2, 0), new Quaternionf().rotateZ(1f), new Vector3f(2, 2, 2));
        arm.applyTransform(null, null, new Vector3f(2, 2, 2));
        assertEquals(new Vector3f(1, 2, 0), arm.getCurrentPosition());
        assertEquals(new Vector3f(4, 4, 4), arm.getCurrentScale());
        // Reset restores the bind position, an identity rotation and unit scale.
        bones.resetAllToBindPose();
        assertEquals(new Vector3f(1, 0, 0), arm.getCurrentPosition());
        assertEquals(new Quaternionf(), arm.getCurrentRotation());
        assertEquals(new Vector3f(1, 1, 1), arm.getCurrentScale());

        assertSame(arm, bones.getBone("arm"));
        // hand was linked to other bones but never added to the system, so only two bones count.
        assertEquals(2, bones.getBoneCount());
        // Removing the root bone leaves no root, and arm stays registered.
        bones.removeBone("body");
        assertFalse(bones.hasBone("body"));
        assertNull(bones.getRootBone());
        assertEquals(Set.of("arm"), bones.getAllBones().keySet());
    }
}
