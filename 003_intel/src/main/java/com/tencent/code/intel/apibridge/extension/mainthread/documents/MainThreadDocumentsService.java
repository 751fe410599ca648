package com.tencent.code.intel.apibridge.extension.mainthread.documents;

import com.alibaba.fastjson2.JSONObject;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.fileChooser.FileSaverDescriptor;
import com.intellij.openapi.fileChooser.FileSaverDialog;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileWrapper;
import com.tencent.code.intel.apibridge.extension.mainthread.MainThreadBaseProxy;
import com.tencent.code.intel.apibridge.extension.mainthread.documentcontent.MainThreadDocumentContentProviders;
import com.tencent.code.intel.apibridge.nodeprocess.NodeRunner;
import com.tencent.code.intel.apibridge.rpcprotocol.RPCProtocol;
import com.tencent.code.intel.bean.item.VirtualFileUriBean;
import com.tencent.code.intel.manager.LogManager;
import com.tencent.code.intel.manager.ThreadManager;
import com.tencent.code.intel.util.FileUtils;
import com.tencent.code.intel.util.LanguageUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.apache.http.util.TextUtils;

public class MainThreadDocumentsService extends MainThreadBaseProxy {
	private static final String TRY_CREATE_DOCUMENT = "$tryCreateDocument";
	private static final String TRY_OPEN_DOCUMENT = "$tryOpenDocument";
	private static final String TRY_SAVE_DOCUMENT = "$trySaveDocument";

	private final Map<String, VirtualFile> untitledFileMaps = new ConcurrentHashMap<>();

	/**
	 * Normalizes a URI string for consistent comparison and map key lookup.
	 * Normalization includes:
	 * - Converting backslashes to forward slashes
	 * - Decoding URL-encoded characters if encoding is detected (single decode)
	 * - Converting to lowercase for case-insensitive comparison
	 * - Removing trailing slashes
	 *
	 * @param uri the URI string to normalize
	 * @return normalized URI string
	 */
	private String normalizeUri(String uri) {
		if (uri == null || uri.isEmpty()) {
			return uri;
		}
		try {
			String normalized = uri;

			// Convert Windows backslashes to forward slashes
			normalized = normalized.replace('\\', '/');

			// Decode URL-encoded characters if encoding detected (single decode only)
			if (normalized.contains("%")) {
				try {
					normalized = URLDecoder.decode(normalized, StandardCharsets.UTF_8);
				} catch (Exception e) {
					// If decoding fails, keep the undecoded string
				}
			}

			// Convert to lowercase for case-insensitive comparison
			normalized = normalized.toLowerCase();

			// Remove trailing slash
			if (normalized.length() > 1 && normalized.endsWith("/")) {
				normalized = normalized.substring(0, normalized.length() - 1);
			}

			return normalized;
		} catch (Exception e) {
			LogManager.warn(MainThreadDocumentsService.class, "normalizeUri failed: " + e.getMessage());
			return uri;
		}
	}

	/**
	 * Generates a normalized map key from a VirtualFile's URI.
	 * Uses VirtualFileUriBean to obtain the URI.
	 *
	 * @param vf the virtual file
	 * @return normalized URI string for use as map key
	 */
	private String generateNormalizedUriKey(VirtualFile vf) {
		if (vf == null) {
			return null;
		}
		String uri = VirtualFileUriBean.from(vf).getUri();
		return normalizeUri(uri);
	}

	/**
	 * Finds a VirtualFile by URI string, using normalized comparison.
	 *
	 * @param uriString the URI string to find
	 * @return the VirtualFile if found, null otherwise
	 */
	private VirtualFile findUntitledFile(String uriString) {
		if (uriString == null || uriString.isEmpty()) {
			return null;
		}
		// First try direct lookup
		VirtualFile file = untitledFileMaps.get(uriString);
		if (file != null) {
			return file;
		}
		// If direct lookup fails, try normalized comparison
		String normalizedInput = normalizeUri(uriString);
		for (Map.Entry<String, VirtualFile> entry : untitledFileMaps.entrySet()) {
			if (normalizedInput.equals(normalizeUri(entry.getKey()))) {
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * Removes a VirtualFile by URI string, using normalized comparison.
	 *
	 * @param uriString the URI string to remove
	 */
	private void removeUntitledFile(String uriString) {
		if (uriString == null || uriString.isEmpty()) {
			return;
		}
		// First try direct removal
		if (untitledFileMaps.remove(uriString) != null) {
			return;
		}
		// If direct removal fails, try normalized comparison
		String normalizedInput = normalizeUri(uriString);
		untitledFileMaps.entrySet().removeIf(entry -> normalizedInput.equals(normalizeUri(entry.getKey())));
	}

	@Override
	public void handleReq(Project project, String name, List<Object> args, Consumer<Object> complete) {
		switch (name) {
			case TRY_CREATE_DOCUMENT -> ThreadManager.getInstance()
					.runUiThread(() -> tryCreateDocument(project, args, complete));
			case TRY_OPEN_DOCUMENT -> ThreadManager.getInstance()
					.runUiThread(() -> tryOpenDocument(project, args, complete));
			case TRY_SAVE_DOCUMENT -> ThreadManager.getInstance()
					.runUiThread(() -> trySaveDocument(project, args, complete));
			default -> {
				LogManager.warn(MainThreadDocumentsService.class, "req:" + name + " is not implemented");
				super.handleReq(project, name, args, complete);
			}
		}
	}


	private void tryCreateDocument(Project project, List<Object> args, Consumer<Object> complete) {
		if (args.isEmpty()) {
			LogManager.warn(MainThreadDocumentsService.class, "tryCreateDocument: args size is less than 1");
			complete.accept(false);
			return;
		}

		if (project == null) {
			LogManager.warn(MainThreadDocumentsService.class, "tryCreateDocument: project is null");
			complete.accept(false);
			return;
		}

		try {
			JSONObject payload = JSONObject.parseObject(args.get(0).toString());
			String language = payload.getString("language");
			String content = payload.getString("content");

			VirtualFile baseDir = getDir(project);

			if (baseDir == null) {
				LogManager.warn(MainThreadDocumentsService.class, "tryCreateDocument: baseDir is null");
				complete.accept(null);
				return;
			}
			String suggestedName = getNewFileName(language, baseDir);

			File targetFile = new File(baseDir.getPath(), suggestedName);
			Path targetPath = targetFile.toPath();

			// Use holder array to pass URI from inside the write action
			final String[] resultUri = {null};

			WriteCommandAction.runWriteCommandAction(project, () -> {
				try {
					// Write file content directly
					Files.createDirectories(targetPath.getParent());
					Files.write(targetPath, content.getBytes(StandardCharsets.UTF_8));
					// Register the document with the node process
					notifyAddDocument(project, targetPath);
					// Refresh and open the file in the editor
					VirtualFile vf = VirtualFileManager.getInstance()
							.refreshAndFindFileByNioPath(targetPath);
					if (vf != null) {
						vf.refresh(false, false);
						FileEditorManager.getInstance(project).openFile(vf, false);

						// Generate normalized map key from VirtualFile and save
						String normalizedKey = generateNormalizedUriKey(vf);

						// URI returned to the caller
						String originalUri = VirtualFileUriBean.from(vf).getUri();

						untitledFileMaps.put(normalizedKey, vf);
						LogManager.info(MainThreadDocumentsService.class,
								"tryCreateDocument: created untitled file, originalUri=" + originalUri
									+ ", normalizedKey=" + normalizedKey);

						resultUri[0] = originalUri;
					}
				} catch (IOException ioException) {
					LogManager.warn(MainThreadDocumentsService.class,
							"tryCreateDocument: write file failed: " + ioException.getMessage());
				}
			});
			complete.accept(resultUri[0]);
		} catch (Exception e) {
			LogManager.warn(MainThreadDocumentsService.class, "tryCreateDocument: error:" + e.getMessage());
			complete.accept(null);
		}
	}

	private void tryOpenDocument(Project project, List<Object> args, Consumer<Object> complete) {
		if (args.size() < 2) {
			LogManager.warn(MainThreadDocumentsService.class, "tryOpenDocument: args size is less than 2");
			complete.accept(false);
			return;
		}

		try {
			JSONObject payload = JSONObject.parseObject(args.get(0).toString());
			String external = payload.getString("external");
			String scheme = payload.getString("scheme");

			if (external == null || external.isEmpty()) {
				LogManager.warn(MainThreadDocumentsService.class, "tryOpenDocument: fsPath is empty");
				complete.accept(null);
				return;
			}
			if ("codebuddy".equalsIgnoreCase(scheme)) {
				RPCProtocol rpcProtocol = NodeRunner.getInstance(project).getRpcChannel();
				MainThreadBaseProxy service = rpcProtocol.getService("MainThreadDocumentContentProviders");
				if (service instanceof MainThreadDocumentContentProviders contentProviders) {
					// Open as a virtual document through the content provider service.
					contentProviders.openVirtualDocument(project, external, complete);
					return;
				} else {
					LogManager.warn(MainThreadDocumentsService.class, "tryOpenDocument: MainThreadDocumentContentProviders service not found");
					complete.accept(null);
					return;
				}
			}
			// Resolve the external URI to a file path.
			Path path = null;

			// Handle untitled: data - extract filename and place in project root directory.
			if (external.startsWith("untitled:")) {
				// Extract filename from untitled: URI (e.g., "untitled:Untitled-1.js" -> "Untitled-1.js").
				String fileName = external.substring("untitled:".length());

				String basePath = project.getBasePath();
				if (basePath == null) {
					LogManager.warn(MainThreadDocumentsService.class, "tryOpenDocument: project base path is null");
					complete.accept(null);
					return;
				}

				Path baseDirPath = Paths.get(basePath).toAbsolutePath().normalize();
				Path resolvedPath = baseDirPath.resolve(fileName).normalize();
				if (!resolvedPath.startsWith(baseDirPath) || resolvedPath.equals(baseDirPath)) {
					LogManager.warn(MainThreadDocumentsService.class, "tryOpenDocument: untitled file name is outside project base path: " + fileName);
					complete.accept(null);
					return;
				}

				path = resolvedPath;
			} else if (external.startsWith("file://")) {
				// Handle file: URI format - parse URI to extract file path.
				try {
					URI fileUri = URI.create(external);
					path = Paths.get(fileUri);
				} catch (Exception e) {
					LogManager.warn(MainThreadDocumentsService.class, "tryOpenDocument: failed to parse file URI: " + e.getMessage());
					complete.accept(null);
					return;
				}
			}
			// Handle other scheme formats.
			else if (scheme != null && !scheme.isEmpty()) {
				if ("file".equalsIgnoreCase(scheme)) {
					// For file scheme, external should already be a path.
					path = Paths.get(external);
				} else {
					LogManager.warn(MainThreadDocumentsService.class, "tryOpenDocument: unsupported scheme = " + scheme);
					complete.accept(null);
					return;
				}
			} else {
				// No scheme specified, treat external as a file path.
				path = Paths.get(external);
			}

			// Create the file and its parent directories if missing.
			if (!Files.exists(path)) {
				try {
					Files.createDirectories(path.getParent());
					Files.createFile(path);
				} catch (IOException e) {
					LogManager.warn(MainThreadDocumentsService.class, "tryOpenDocument: create file failed:" + e.getMessage());
					complete.accept(null);
					return;
				}
			}

			notifyAddDocument(project, path);
			complete.accept(external);
		} catch (Exception e) {
			LogManager.warn(MainThreadDocumentsService.class, "tryOpenDocument: error:" + e.getMessage());
			complete.accept(null);
		}
	}

	private void trySaveDocument(Project project, List<Object> args, Consumer<Object> complete) {
		if (args.isEmpty()) {
			LogManager.warn(MainThreadDocumentsService.class, "trySaveDocument: args size is less than 1");
			complete.accept(false);
			return;
		}

		JSONObject payload = JSONObject.parseObject(args.get(0).toString());
		String uriString = payload.getString("external");

		LogManager.info(MainThreadDocumentsService.class,
				"trySaveDocument: received uri=" + uriString + ", mapSize=" + untitledFileMaps.size()
					+ ", mapKeys=" + untitledFileMaps.keySet());

		// Try to get corresponding VirtualFile (using normalized URI matching)
		VirtualFile untitledFile = findUntitledFile(uriString);

		if (untitledFile == null) {
			// Non-untitled file, direct save, no new file creation
			LogManager.info(MainThreadDocumentsService.class,
					"trySaveDocument: uri not found in untitledFileMaps, treating as normal file");
			try {
				VirtualFile virtualFile = FileUtils.findFileByPath(project, uriString);
				if (virtualFile == null) {
					LogManager.warn(MainThreadDocumentsService.class,
							"trySaveDocument: virtual file not found for uri: " + uriString);
					complete.accept(false);
					return;
				}
				Document document = FileDocumentManager.getInstance().getDocument(virtualFile);
				if (document != null) {
					FileDocumentManager.getInstance().saveDocument(document);
					complete.accept(true);
					return;
				} else {
					LogManager.warn(MainThreadDocumentsService.class, "trySaveDocument: document not found");
					complete.accept(false);
					return;
				}
			} catch (Exception e) {
				LogManager.warn(MainThreadDocumentsService.class, "trySaveDocument: error saving file: " + e.getMessage());
				complete.accept(false);
				return;
			}
		}

		LogManager.info(MainThreadDocumentsService.class, "trySaveDocument: found untitled file for uri=" + uriString);

		// Handle untitled file save
		handleUntitledFileSave(project, untitledFile, uriString, complete);
	}

	/**
	 * Handle untitled file save logic: show save dialog, then move the file to the chosen
	 * location, or delete it if the user cancels
	 *
	 * @param project      IDEA project
	 * @param untitledFile virtual file of untitled file
	 * @param uriString    uri string of untitled file
	 * @param complete     completion callback
	 */
	private void handleUntitledFileSave(Project project, VirtualFile untitledFile, String uriString,
										Consumer<Object> complete) {
		VirtualFile baseDir = getDir(project);
		if (baseDir == null) {
			LogManager.warn(MainThreadDocumentsService.class, "handleUntitledFileSave: baseDir is null");
			complete.accept(false);
			return;
		}

		// Get suggested file name
		String suggestedName = untitledFile.getName();

		// Create save dialog
		FileSaverDescriptor descriptor = new FileSaverDescriptor("Save As", "选择保存位置");
		FileSaverDialog dialog = FileChooserFactory.getInstance().createSaveFileDialog(descriptor, project);

		// Show dialog, let user choose save location
		VirtualFileWrapper result = dialog.save(baseDir, suggestedName);

		if (result == null) {
			// User cancelled save, delete file in write action
			WriteCommandAction.runWriteCommandAction(project, () -> {
				try {
					// Save the document first
					Document document = FileDocumentManager.getInstance().getDocument(untitledFile);
					if (document != null) {
						FileDocumentManager.getInstance().saveDocument(document);
					}

					// First close the file tab
					FileEditorManager.getInstance(project).closeFile(untitledFile);

					// Then delete physical file
					try {
						untitledFile.delete(this);
					} catch (IOException deleteEx) {
						// If VirtualFile.delete fails, fall back to Files.deleteIfExists
						Path filePath = Paths.get(untitledFile.getPath());
						Files.deleteIfExists(filePath);
					}

					removeUntitledFile(uriString);
					LogManager.info(MainThreadDocumentsService.class, "handleUntitledFileSave: user cancelled, file deleted: " + untitledFile.getPath());
					complete.accept(false);
				} catch (IOException e) {
					LogManager.warn(MainThreadDocumentsService.class, "handleUntitledFileSave: failed to delete file: " + e.getMessage());
					removeUntitledFile(uriString);
					complete.accept(false);
				}
			});
			return;
		}

		File targetFile = result.getFile();
		if (targetFile == null) {
			LogManager.warn(MainThreadDocumentsService.class, "handleUntitledFileSave: target file is null");
			complete.accept(false);
			return;
		}

		// Get source path and target path
		Path sourcePath = Paths.get(untitledFile.getPath());
		Path targetPath = targetFile.toPath();

		WriteCommandAction.runWriteCommandAction(project, () -> {
			try {
				// Save file to current location first
				Document document = FileDocumentManager.getInstance().getDocument(untitledFile);
				if (document != null) {
					FileDocumentManager.getInstance().saveDocument(document);
				}

				// Check if target path and source path are the same (file name not changed)
				if (!sourcePath.equals(targetPath)) {
					// Create target directory
					Files.createDirectories(targetPath.getParent());
					// Move file to new location - use Files.move to ensure physical file is moved
					Files.move(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
					LogManager.info(MainThreadDocumentsService.class, "handleUntitledFileSave: file moved from " + sourcePath + " to " + targetPath);

					// Refresh the virtual file system to reflect new location
					VirtualFile newVf = VirtualFileManager.getInstance().refreshAndFindFileByNioPath(targetPath);
					if (newVf != null) {
						newVf.refresh(false, false);
						// Close old file tab
						FileEditorManager.getInstance(project).closeFile(untitledFile);
						// Open in new location
						FileEditorManager.getInstance(project).openFile(newVf, true);
						// Register the document with the node process
						notifyAddDocument(project, targetPath);
					}
				} else {
					LogManager.info(MainThreadDocumentsService.class, "handleUntitledFileSave: file name not changed, saved at " + targetPath);
				}

				// Remove from tracking map after file operation completes
				removeUntitledFile(uriString);

				// Operation completed, report success
				complete.accept(true);
			} catch (IOException e) {
				LogManager.warn(MainThreadDocumentsService.class, "handleUntitledFileSave: failed to save file: " + e.getMessage());
				removeUntitledFile(uriString);
				complete.accept(false);
			}
		});
	}




	private VirtualFile getDir(Project project) {
		String basePath = project.getBasePath();
		if (basePath == null) {
			return null;
		}

		VirtualFile baseDir = project.getBaseDir();
		if (baseDir == null) {
			return null;
		}

		VirtualFile[] files = FileEditorManager.getInstance(project).getSelectedFiles();
		if (files.length > 0) {
			baseDir = files[0].getParent();
		}
		return baseDir;
	}

	private String getNewFileName(String language, VirtualFile baseDir) {
		String baseFilename = "untitled";
		String suffix = LanguageUtils.getGfSpLanguageSuffix(language);
		String extension = TextUtils.isEmpty(suffix) ? "" : "." + suffix;

		int i = 0;
		while (true) {
			String filename = baseFilename + (i == 0 ? "" : "(" + i + ")") + extension;
			VirtualFile child = baseDir.findChild(filename);
			if (child == null) {
				return filename;
			}
			i++;
		}
	}

	private VirtualFile createFile(Project project, String text, String filename, VirtualFile baseDir) {
		try {
			VirtualFile vf = baseDir.createChildData(project, filename);
			vf.setBinaryContent(text.getBytes(StandardCharsets.UTF_8));
			return vf;
		} catch (Exception e) {
			LogManager.error(MainThreadDocumentsService.class, "create file error" + e);
		}
		return null;
	}


	private void notifyAddDocument(Project project, Path path) {
		if (path == null) {
			return;
		}
		if (!Files.exists(path)) {
			LogManager.warn(MainThreadDocumentsService.class, "notifyAddDocument: path not exists: " + path);
			return;
		}
		VirtualFile virtualFile = VirtualFileManager.getInstance().refreshAndFindFileByNioPath(path);
		if (virtualFile == null) {
			LogManager.warn(MainThreadDocumentsService.class, "notifyAddDocument: virtual file not found for path: " + path);
			return;
		}
		Document document = FileDocumentManager.getInstance().getDocument(virtualFile);
		if (document == null) {
			LogManager.warn(MainThreadDocumentsService.class, "notifyAddDocument: document is null for " + virtualFile.getPath());
			return;
		}
		NodeRunner.getInstance(project).getDocumentsAndEditors().addDocument(document, project);
	}
}
