/*
 * Writes two small Java files into the bridge program's folder, one declaring a static method and
 * one calling it twice on a single line. It then asks the review context manager for the method's
 * references from the declaring file and for the definition from the call. Positions are
 * zero-based line and character.
 */
package com.tencent.code.intel.manager.code.analysis;

import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.bean.item.ContextDocuItem;
import com.tencent.code.intel.bean.item.Position;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;

class CodeReviewCodeContextManagerTest {

    /** A review's context: the references of a function are the places in another file that call it; a call's definition is the function. */
    @Test
    void referencesAndDefinitionOfAFunction() throws Exception {
        // createDirectories does not fail when the folder already exists, and writeString
        // overwrites, so a rerun starts from the same two files.
        Path folder = Files.createDirectories(BridgeProgram.folder().resolve("review"));
        String area = "    static int area(int w, int h) {\n        return w * h;\n    }";
        Path shapes = Files.writeString(folder.resolve("Shapes.java"), "public class Shapes {\n" + area + "\n}\n");
        Path plan = Files.writeString(folder.resolve("Plan.java"),
                "public class Plan {\n    int floor() {\n        return Shapes.area(2, 3) + Shapes.area(1, 1);\n    }\n}\n");
        CodeReviewCodeContextManager manager = new CodeReviewCodeContextManager();
        manager.init(BridgeProgram.project());
        List<ContextDocuItem> references = manager.getReferences(shapes.toUri().toString(), new Position(1, 16));
        // In "        return Shapes.area(2, 3) + ...", the first area starts at character 22, so
        // character 23 lies inside it.
        List<ContextDocuItem> definitions = manager.getDefinitions(plan.toUri().toString(), new Position(2, 23));
        // Each reference starts at the called name and not at "Shapes": the first area is at 2:22,
        // and the second, after "+ Shapes.", is at 2:42. assertAll reports both mismatches if both
        // fail.
        assertAll(() -> assertEquals(List.of(plan.toString() + " 2:22", plan.toString() + " 2:42"),
                        references.stream().map(item -> item.getUri() + " " + item.getRange().getStart().getLine() + ":"
                                + item.getRange().getStart().getCharacter()).toList()),
                () -> assertEquals(List.of(area.strip()), definitions.stream().map(ContextDocuItem::getText).toList()));
    }
}
