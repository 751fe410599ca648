/*
 * Carries a file-reference click as a Message under the file-ref-click command. The payload names
 * its target either by a uri string or by a VirtualFile plus a NavigatedCallback, each paired with
 * a Range. The constructor chosen decides which fields are set, and the others stay null.
 * NavigatedCallback gives whoever handles the payload a hook that takes the Project and the
 * VirtualFile.
 */
package com.tencent.code.intel.ui.sidebar.conversation.bean;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.tencent.code.intel.bean.item.Range;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Data
public class FileRefClickBean extends Message<FileRefClickBean.RefRangeParams> {
    public static final String COMMAND = "gongfeng/file-ref-click";

    public FileRefClickBean(String uri, Range range) {
        super(new RefRangeParams(uri, range));
    }

    public FileRefClickBean(VirtualFile virtualFile, Range ranges, NavigatedCallback navigatedCallback) {
        super(new RefRangeParams(virtualFile, ranges, navigatedCallback));
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class RefRangeParams {
        private String uri;
        private VirtualFile virtualFile;
        private Range range;
        private NavigatedCallback navigatedCallback;

        /**
         * Leaves virtualFile and navigatedCallback null, so code reading the payload tells the two
         * forms apart by which fields are null.
         */
        public RefRangeParams(String uri, Range range) {
            this.uri = uri;
            this.range = range;
        }

        /**
         * The single Range argument is stored in range, and uri stays null.
         */
        public RefRangeParams(VirtualFile virtualFile, Range ranges, NavigatedCallback navigatedCallback) {
            this.virtualFile = virtualFile;
            this.range = ranges;
            this.navigatedCallback = navigatedCallback;
        }
    }

    public interface NavigatedCallback {
        void onNavigated(Project project, VirtualFile virtualFile);
    }

    @Override
    public String getCommand() {
        return COMMAND;
    }
}
