// Stand-in for the extension host of the bridge generation (the program the plug-in starts as
// bin/fusion-<os>-<arch> --file vsix/extension/server.js). Plain Node.js, no dependencies.
// It speaks the bridge framing on stdin/stdout (one JSON line per message, its payload the base64
// of {type:1,rpcId,callId,name,args} requests and {type:2,rpcId,callId,result} replies), does the
// $onRPCReady handshake and acts as a small extension: a chat webview view answering from the
// question and the open file, an inline completion provider continuing the current line from a
// matching line of the same document (while its setting enableAutoCompletions is on), two status bar
// entries of its own, commands with key bindings and editor menu entries, review comment threads for
// long lines and TODO/FIXME notes, a code lens over each function, and text document content for any
// scheme a provider is registered for (through the replay).
// Replay: STANDIN_BRIDGE_REPLAY may name a JSON file [{"service":"MainThreadX","name":"$m","args":[..]}]
// whose calls are sent, in order, after the extension is ready; each answer is logged as [info].
'use strict';
const fs = require('fs');
const path = require('path');

// Log lines share stdout with the messages: the plug-in reads both streams into one buffer, so one
// stream keeps a log line from landing inside a long message line. Lines not starting with "{" are logs.
function out(line) { process.stdout.write(line + '\n'); }
function log(level, text) {
  const d = new Date().toISOString();
  out(`${d.slice(0, 10)} ${d.slice(11, 23)} [${level}] ${String(text).replace(/\n/g, ' ')}`);
}

// The plug-in's handlers, by their class names; and the ext host services it calls, by theirs.
const MAIN = ['MainThreadContext', 'MainThreadSecretState', 'MainThreadWindow', 'WebviewService',
  'MainThreadDocumentsService', 'MainThreadEditorsService', 'MainThreadBulkEditsService', 'MainThreadWorkspace',
  'KeyBindingService', 'MainThreadFileSystem', 'MainThreadTerminalService', 'MainThreadTerminalShellIntegration',
  'MainThreadLifeCycle', 'MainThreadConfiguration', 'MainThreadStorageService', 'MainThreadMessageService',
  'MainThreadStatusBar', 'MainThreadLanguageFeaturesService', 'MainThreadWebviewsViewsService', 'MainThreadQuickOpen',
  'MainThreadEditorTabsService', 'MainThreadCommandImplementService', 'MainThreadVscodeGitService',
  'MainThreadCommands', 'MainThreadComments', 'MainThreadClipboard', 'MainThreadExplorerMenusService',
  'MainThreadLogService', 'MainThreadSCM', 'MainThreadToolWindow', 'MainThreadDialogs', 'MainThreadProgress',
  'MainThreadDocumentContentProviders'];
const EXT = ['ExtHostLifeCycle', 'ExtHostWorkspace', 'ExtHostConfiguration', 'ExtHostDocumentsAndEditors',
  'ExtHostDocuments', 'ExtHostEditors', 'ExtHostEditorTabs', 'ExtHostLanguageFeatures', 'ExtHostCommands',
  'ExtHostWebviews', 'ExtHostWebviewViews', 'ExtHostWindow', 'ExtHostStatusBar', 'ExtHostComments',
  'ExtHostDiagnostics', 'ExtHostFileSystemEventService', 'ExtHostQuickOpen', 'ExtHostSecretState',
  'ExtHostTheming', 'ExtHostHealth', 'ExtHostTerminalService', 'ExtHostTerminalShellIntegration',
  'ExtHostDocumentContentProviders', 'MainThreadStorage' /* the name storage changes are sent under */];
const mainIds = {}, extNames = {}, mainContext = {}, extContext = {};
MAIN.forEach((sid, i) => { mainIds[sid] = i + 1; mainContext[sid] = { nid: i + 1, sid }; });
EXT.forEach((sid, i) => { extNames[i + 101] = sid; extContext[sid] = { nid: i + 101, sid }; });

// ---- framing
function send(msg) {
  const payload = Buffer.from(JSON.stringify(msg), 'utf8').toString('base64');
  out(JSON.stringify({ jsonrpc: '2.0', id: 'exthost', method: 'rpc-protocol', payload }));
}
let callSeq = 0;
const pending = new Map();
const CALL_TIMEOUT_MS = 10000;
// Calls a MainThread* handler; resolves with its result, or undefined when none comes in time.
function call(service, name, args) {
  const callId = ++callSeq;
  send({ type: 1, rpcId: mainIds[service], callId, name, args });
  return new Promise(resolve => {
    const timer = setTimeout(() => { pending.delete(callId); log('warn', `no answer to ${service}.${name}`); resolve(undefined); }, CALL_TIMEOUT_MS);
    pending.set(callId, result => { clearTimeout(timer); resolve(result); });
  });
}
const unhandled = new Set();
function receive(line) {
  let msg;
  try {
    const envelope = JSON.parse(line);
    if (envelope.method !== 'rpc-protocol') return;
    msg = JSON.parse(Buffer.from(envelope.payload, 'base64').toString('utf8'));
  } catch (e) { log('warn', 'unreadable message: ' + e.message); return; }
  if (msg.type === 2) {
    const done = pending.get(msg.callId);
    // The plug-in leaves a null result out of its reply.
    if (done) { pending.delete(msg.callId); done(msg.result === undefined ? null : msg.result); }
    return;
  }
  if (msg.type !== 1) return;
  const key = `${extNames[msg.rpcId]}.${msg.name}`;
  const handler = handlers[key];
  if (!handler && !unhandled.has(key)) { unhandled.add(key); log('info', `accepted ${key}`); }
  Promise.resolve().then(() => handler ? handler(...(msg.args || [])) : null)
    .catch(e => { log('error', `${key} failed: ${e.stack || e}`); return null; })
    .then(result => send({ type: 2, rpcId: msg.rpcId, callId: msg.callId, result: result === undefined ? null : result }));
}

// ---- documents and editors, as the plug-in sends them
const docs = new Map(); // uri -> {text, languageId, version}
const editors = new Map(); // editor id -> document uri
let activeEditor = null, workspace = null;
const fileName = uri => path.basename(decodeURIComponent(String(uri).replace(/^file:\/\//, '')));
function offsetAt(text, line, column) {
  let offset = 0;
  for (let l = 1; l < line; l++) {
    const nl = text.indexOf('\n', offset);
    if (nl < 0) return text.length;
    offset = nl + 1;
  }
  return Math.min(offset + Math.max(column - 1, 0), text.length);
}
function activeDoc() {
  const uri = editors.get(activeEditor) || [...docs.keys()].pop();
  return uri && docs.has(uri) ? { uri, ...docs.get(uri) } : null;
}
// The document a command is run on: the file of its uri argument, else the active one.
function docOf(uriArg) {
  const file = uriArg && (uriArg.path || uriArg.fsPath);
  if (!file) return activeDoc();
  const uri = 'file://' + (file.startsWith('/') ? '' : '/') + file;
  if (docs.has(uri)) return { uri, ...docs.get(uri) };
  try { return { uri, text: fs.readFileSync(uriArg.fsPath || file, 'utf8') }; } catch (e) { return null; }
}

// The document of a URI the plug-in sent: as this host holds it, else the file its path names.
const docAt = uri => docs.get(uri) || docOf({ path: String(uri).replace(/^file:\/\//, '') });

// ---- the extension's parts
const EXT_ID = 'standin.exthost', PUBLISHER = 'standin', VIEW = 'standin.chatView', CONTROLLER = 1;
const ACTIVE_WHEN = JSON.stringify({ type: 2, key: 'standin.active' });
const SUGGESTION_WHEN = JSON.stringify({ type: 2, key: 'inlineSuggestionVisible' });
const KEYS = [
  { command: `${PUBLISHER}.codingcopilot.completions.accept.all`, key: 'tab', when: SUGGESTION_WHEN, title: 'Accept Completion' },
  { command: `${PUBLISHER}.codingcopilot.completions.accept.line`, key: 'ctrl+alt+right', when: SUGGESTION_WHEN, title: 'Accept Completion Line' },
  { command: `${PUBLISHER}.codingcopilot.completions.accept.word`, key: 'ctrl+right', when: SUGGESTION_WHEN, title: 'Accept Completion Word' },
  { command: 'standin.review', key: 'ctrl+alt+shift+r', when: ACTIVE_WHEN, title: 'Review This File' },
  { command: 'standin.explain', key: 'ctrl+alt+shift+e', when: ACTIVE_WHEN, title: 'Describe This File in Chat' },
];
const MENUS = [
  { command: 'standin.explain', title: 'Describe This File in Chat', when: ACTIVE_WHEN, group: 'navigation@1' },
  { command: 'standin.review', title: 'Review This File', when: ACTIVE_WHEN, group: 'navigation@2' },
];
const CHAT_HTML = `<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>Chat</title>
<style>body{font-family:sans-serif;margin:0;display:flex;flex-direction:column;height:100vh}
#log{flex:1;overflow:auto;padding:8px}.q{font-weight:bold;margin-top:8px}form{display:flex;padding:8px}#text{flex:1}</style>
</head><body><div id="log"></div>
<form id="ask"><input id="text" placeholder="Ask about the open file"><button>Send</button></form>
<script>
const log = document.getElementById('log'), text = document.getElementById('text');
function add(cls, t) { const d = document.createElement('div'); d.className = cls; d.textContent = t; log.appendChild(d); log.scrollTop = log.scrollHeight; }
document.getElementById('ask').onsubmit = e => {
  e.preventDefault(); const t = text.value.trim(); if (!t) return;
  add('q', t); text.value = ''; window.parent.postMessage({ type: 'ask', text: t });
};
window.addEventListener('message', e => { const m = e.data; if (m && (m.type === 'answer' || m.type === 'note')) add('a', m.text); });
</script></body></html>`;

// The settings this extension contributes (under "codingcopilot"), with their defaults; and their values as the
// plug-in's configuration layers give them, later layers winning.
const CONFIGURATION = { 'codingcopilot.enableAutoCompletions': { default: true } };
let settings = {};
function acceptConfiguration(data) {
  settings = Object.assign({}, ...['defaults', 'application', 'userLocal', 'userRemote', 'workspace']
    .map(layer => ((data && data[layer] && data[layer].contents) || {}).codingcopilot));
  log('info', `inline completions ${settings.enableAutoCompletions === false ? 'off' : 'on'}`);
}

function postToChat(type, text) { return call('WebviewService', '$postMessage', [VIEW, JSON.stringify({ type, text })]); }
function showMessage(severity, text) { return call('MainThreadMessageService', '$showMessage', [severity, text, { modal: false }, []]); }

// A chat answer: the question's words found in the open file, with their lines.
function answer(question) {
  const q = question.trim(), words = q.split(/\s+/).filter(Boolean);
  const intro = `You asked: "${q}" (${words.length} word${words.length === 1 ? '' : 's'}).`;
  const doc = activeDoc();
  if (!doc) return `${intro} No file is open, so there is no code to look at.`;
  const lines = doc.text.split('\n'), name = fileName(doc.uri);
  const names = [...new Set((q.match(/[A-Za-z_$][\w$]*/g) || []).filter(w => w.length > 2))];
  const hits = names.map(w => {
    const re = new RegExp(`(^|[^\\w$])${w.replace(/\$/g, '\\$')}($|[^\\w$])`);
    return [w, lines.map((l, i) => (re.test(l) ? i + 1 : 0)).filter(Boolean)];
  }).filter(([, at]) => at.length);
  if (!hits.length) return `${intro} None of its words occur in ${name} (${lines.length} lines).`;
  return `${intro} In ${name}: ` + hits.map(([w, at]) =>
    `"${w}" on line${at.length > 1 ? 's' : ''} ${at.slice(0, 10).join(', ')}${at.length > 10 ? ', ...' : ''}`).join('; ') + '.';
}

// An inline completion: the rest of the nearest other line that starts with the text before the cursor.
function completeLine(doc, lineNumber, column) {
  const lines = doc.text.split('\n'), current = lines[lineNumber - 1];
  if (current === undefined) return null;
  const prefix = current.slice(0, column - 1), key = prefix.trimStart();
  if (!key.trim()) return null;
  const order = [];
  for (let i = lineNumber - 2; i >= 0; i--) order.push(i);
  for (let i = lineNumber; i < lines.length; i++) order.push(i);
  for (const i of order) {
    const candidate = lines[i].trimStart();
    if (candidate.length > key.length && candidate.startsWith(key)) return candidate.slice(key.length);
  }
  return null;
}

// Review findings: lines longer than 120 characters and TODO/FIXME notes.
function findings(text) {
  const found = [];
  text.split('\n').forEach((line, i) => {
    if (line.length > 120) found.push({ line: i + 1, length: line.length, text: `Line is ${line.length} characters long; keep it within 120.` });
    const note = /\b(TODO|FIXME)\b:?\s*(.*)/.exec(line);
    if (note) found.push({ line: i + 1, length: line.length, text: `${note[1]} left in the code${note[2].trim() ? ': ' + note[2].trim() : ''}.` });
  });
  return found;
}

// Code lenses: one over each function or method, found by its declaration line; its end by braces, else by indentation.
const CONTROL = new Set(['if', 'for', 'while', 'switch', 'catch', 'return', 'new', 'else', 'synchronized', 'with', 'throw', 'await', 'yield']);
// a declaration: a keyword or at least one type or modifier before the name, its parameters on the line, no ";"
const FUNCTION = /^(\s*)(?:(?:function|def|func|fn)\s+|(?:[\w$<>\[\],.?@]+\s+)+)([A-Za-z_$][\w$]*)\s*\([^;]*\)[^;]*$/;
function functionsOf(text) {
  const lines = text.split('\n'), found = [];
  lines.forEach((line, i) => {
    const m = FUNCTION.exec(line);
    if (!m || CONTROL.has(m[2]) || CONTROL.has(line.trim().split(/\W/)[0])) return;
    let end = i, depth = 0, opened = false;
    for (let j = i; j < lines.length; j++) {
      for (const c of lines[j]) { if (c === '{') { depth++; opened = true; } else if (c === '}') depth--; }
      end = j;
      if (opened && depth <= 0) break;
      if (!opened && j > i && lines[j].trim() && lines[j].search(/\S/) <= m[1].length) { end = j - 1; break; }
    }
    while (end > i && !lines[end].trim()) end--;
    found.push({ name: m[2], line: i + 1, end: end + 1 });
  });
  return found;
}
function describeFunction(uri, line) {
  const doc = docAt(uri);
  const f = doc && functionsOf(doc.text).find(x => x.line === line);
  if (!f) return showMessage(2, `No function on line ${line} any more.`);
  const body = doc.text.split('\n').slice(f.line - 1, f.end);
  const params = (/\(([^)]*)\)/.exec(body[0])[1].trim().match(/[^,]+/g) || []).length;
  const calls = body.slice(1).join('\n').match(/[A-Za-z_$][\w$]*(?=\s*\()/g) || [];
  return showMessage(1, `${f.name} (lines ${f.line}-${f.end}): ${body.length} lines, ${params} parameter${params === 1 ? '' : 's'}` +
    (calls.length ? `, calls ${[...new Set(calls)].filter(c => !CONTROL.has(c)).join(', ')}` : '') + '.');
}

const threads = new Map(); // uri -> thread handles
let threadSeq = 0, accepted = 0;
async function review(uriArg) {
  const doc = docOf(uriArg);
  if (!doc) { showMessage(2, 'Open a file to review it.'); return { threads: 0 }; }
  const file = decodeURIComponent(doc.uri.replace(/^file:\/\//, ''));
  for (const handle of threads.get(doc.uri) || []) await call('MainThreadComments', '$deleteCommentThread', [CONTROLLER, handle]);
  const handles = [];
  for (const f of findings(doc.text)) {
    const handle = ++threadSeq;
    handles.push(handle);
    await call('MainThreadComments', '$createCommentThread', [CONTROLLER, handle, `${doc.uri}#${handle}`,
      { scheme: 'file', authority: '', path: file, query: '', fragment: '', fsPath: file },
      { startLineNumber: f.line, startColumn: 1, endLineNumber: f.line, endColumn: f.length + 1 },
      [{ uniqueIdInThread: 1, mode: 1, body: { value: f.text }, userName: 'Review' }], EXT_ID, false]);
  }
  threads.set(doc.uri, handles);
  log('info', `review of ${fileName(doc.uri)}: ${handles.length} comment(s)`);
  if (!handles.length) showMessage(1, `Review of ${fileName(doc.uri)}: no long lines and no TODO or FIXME notes.`);
  return { threads: handles.length };
}
async function explain(uriArg) {
  const doc = docOf(uriArg);
  if (!doc) { await postToChat('note', 'No file is open.'); return null; }
  const lines = doc.text.split('\n'), nonEmpty = lines.filter(l => l.trim()).length;
  const longest = lines.reduce((best, l, i) => (l.length > lines[best].length ? i : best), 0);
  const decl = lines.find(l => /\b(class|interface|function|def|func|fn|struct|enum)\b/.test(l));
  await call('WebviewService', '$focus', [VIEW]);
  await postToChat('answer', `${fileName(doc.uri)}: ${lines.length} lines (${nonEmpty} not empty), ` +
    `longest line ${longest + 1} with ${lines[longest].length} characters, ${findings(doc.text).length} review finding(s)` +
    (decl ? `; first declaration: ${decl.trim()}` : '') + '.');
  return null;
}

let statusTimer = null;
// The extension's own two status bar entries; entry "1", the plug-in's own status item, is left to the replay.
function statusEntries() {
  const doc = activeDoc(), open = [...docs.keys()].map(fileName);
  const words = doc ? (doc.text.match(/\S+/g) || []).length : 0;
  return {
    'standin.open': { text: `${open.length} open`, tooltip: open.length ? `Open: ${open.join(', ')}` : 'No file open', command: 'standin.showStatus' },
    'standin.words': { text: doc ? `${words} words` : 'No file', tooltip: doc ? `${fileName(doc.uri)}: ${words} words` : 'No file open', command: 'standin.explain' },
  };
}
function updateStatus() {
  clearTimeout(statusTimer);
  statusTimer = setTimeout(() => {
    for (const [id, e] of Object.entries(statusEntries())) {
      call('MainThreadStatusBar', '$setEntry', [id, id, EXT_ID, 'Stand-in extension', e.text, { value: e.tooltip }, false,
        { id: e.command, title: e.text, arguments: [] }, null, null, false, 100, null]);
    }
  }, 200);
}

const commands = {
  [`${PUBLISHER}.codingcopilot.completions.accept.all`]: () => call('MainThreadLanguageFeaturesService', '$acceptInlineCompletion', []),
  [`${PUBLISHER}.codingcopilot.completions.accept.line`]: () => call('MainThreadLanguageFeaturesService', '$acceptInlineCompletionByLine', []),
  [`${PUBLISHER}.codingcopilot.completions.accept.word`]: () => call('MainThreadLanguageFeaturesService', '$acceptInlineCompletionByWord', []),
  'standin.review': review,
  'standin.explain': explain,
  'standin.describeFunction': describeFunction,
  'standin.showStatus': () => showMessage(1, `${statusEntries()['standin.open'].tooltip}; ${accepted} completion(s) accepted.`),
  'standin.completion.accepted': (uri, line) => { accepted++; log('info', `completion accepted in ${fileName(uri)} line ${line}`); },
};
async function runCommand(id, args) {
  const command = commands[id];
  if (!command) { log('warn', `unknown command ${id}`); return null; }
  const result = await command(...args);
  return result && typeof result === 'object' && !Array.isArray(result) ? result : null;
}

async function activate() {
  await call('MainThreadConfiguration', '$initExtensionConfiguration', [CONFIGURATION]);
  await call('KeyBindingService', '$updatePackageInfo', [{ publisher: PUBLISHER, name: 'exthost' }]);
  await call('MainThreadContext', '$setContext', ['standin.active', true]);
  await call('MainThreadWebviewsViewsService', '$registerWebviewViewProvider', [{ id: EXT_ID }, VIEW, { retainContextWhenHidden: true }]);
  await call('MainThreadLanguageFeaturesService', '$registerInlineCompletionsSupport', [1, [{ language: '*' }], false, EXT_ID]);
  await call('MainThreadComments', '$registerCommentController', [CONTROLLER, CONTROLLER, 'Stand-in review']);
  await call('KeyBindingService', '$updateKeyBindings', [KEYS]);
  await call('KeyBindingService', '$updateMenu', [MENUS]);
  updateStatus();
  await call('MainThreadLifeCycle', '$onExtensionReady', []);
  log('info', 'extension ready');
  await replay();
}

async function replay() {
  const file = process.env.STANDIN_BRIDGE_REPLAY;
  if (!file) return;
  let list;
  try { list = JSON.parse(fs.readFileSync(file, 'utf8')); } catch (e) { log('error', `replay: cannot read ${file}: ${e.message}`); return; }
  for (const [i, c] of list.entries()) {
    if (!(c.service in mainIds)) { log('warn', `replay ${i}: no handler ${c.service}`); continue; }
    const result = await call(c.service, c.name, c.args || []);
    log('info', `replay ${i} ${c.service}.${c.name} -> ${result === undefined ? 'no answer' : JSON.stringify(result)}`);
  }
  log('info', `replay done: ${list.length} call(s)`);
}

// ---- what the plug-in calls
let activated = false;
const handlers = {
  'ExtHostLifeCycle.$onConfigReady': data => { acceptConfiguration(data); if (!activated) { activated = true; activate(); } },
  'ExtHostConfiguration.$acceptConfigurationChanged': data => acceptConfiguration(data),
  'ExtHostHealth.$ping': () => null,
  'MainThreadStorage.$onDidChangeValue': key => log('info', `stored value changed: ${key}`),
  'ExtHostWorkspace.$initializeWorkspace': data => { workspace = data; log('info', `workspace: ${((data && data.folders) || []).map(f => f.name).join(', ')}`); },
  'ExtHostDocumentsAndEditors.$acceptDocumentsAndEditorsDelta': delta => {
    for (const uri of delta.removedDocuments || []) docs.delete(uri);
    for (const d of delta.addedDocuments || []) docs.set(d.uri, { text: (d.lines || []).join('\n'), languageId: d.languageId, version: d.versionId });
    for (const id of delta.removedEditors || []) { log('info', `editor removed: ${fileName(editors.get(id))}`); editors.delete(id); }
    for (const e of delta.addedEditors || []) editors.set(e.id, e.documentUri);
    if (delta.newActiveEditor) activeEditor = delta.newActiveEditor;
    updateStatus();
  },
  'ExtHostDocuments.$acceptModelChanged': (uri, event) => {
    const doc = docs.get(uri);
    if (!doc) return;
    for (const c of event.changes || []) {
      const start = offsetAt(doc.text, c.range.startLineNumber, c.range.startColumn);
      doc.text = doc.text.slice(0, start) + (c.text || '') + doc.text.slice(start + (c.rangeLength || 0));
    }
    doc.version = event.versionId;
    updateStatus();
  },
  'ExtHostLanguageFeatures.$provideInlineCompletions': (uri, position) => {
    const doc = settings.enableAutoCompletions !== false && docs.get(uri);
    const rest = doc && completeLine(doc, position.lineNumber, position.column);
    if (!rest) return { items: [] };
    const prefix = doc.text.split('\n')[position.lineNumber - 1].slice(0, position.column - 1);
    return { items: [{ insertText: prefix + rest,
      range: { startLineNumber: position.lineNumber, startColumn: 1, endLineNumber: position.lineNumber, endColumn: position.column },
      command: { id: 'standin.completion.accepted', title: 'Completion accepted', arguments: [uri, position.lineNumber] } }] };
  },
  'ExtHostLanguageFeatures.$provideCodeLenses': uri => {
    const doc = docAt(uri);
    return { lenses: doc ? functionsOf(doc.text).map(f => ({
      range: { startLineNumber: f.line, startColumn: 1, endLineNumber: f.end, endColumn: 1 },
      command: { id: 'standin.describeFunction', title: `$(coding-copilot-logo-mini) Describe ${f.name}`, arguments: [uri, f.line] } })) : [] };
  },
  // The text of a document content provider's URI: the file its path names, as this host holds it (with unsaved edits).
  'ExtHostDocumentContentProviders.$provideTextDocumentContent': (handle, uri) => {
    const wanted = decodeURIComponent((uri && uri.path) || '');
    const open = wanted && [...docs.keys()].find(u => decodeURIComponent(u).endsWith(wanted));
    if (open) return docs.get(open).text;
    for (const f of ((workspace && workspace.folders) || [])) {
      try { return fs.readFileSync(path.join(decodeURIComponent(String(f.uri).replace(/^file:\/\//, '')), wanted), 'utf8'); } catch (e) { /* next */ }
    }
    log('warn', `no content for ${uri && uri.external}`);
    return null;
  },
  'ExtHostCommands.$executeContributedCommand': (id, ...args) => runCommand(id, args),
  'ExtHostCommands.$executeCommandDto': dto => runCommand(dto && dto.id, (dto && dto.arguments) || []),
  'ExtHostCommands.$executeUriCommand': (id, args) => runCommand(id, args === undefined ? [] : [args]),
  'ExtHostWebviewViews.$onCreateWebview': viewType => {
    if (viewType === VIEW) call('WebviewService', '$setHtml', [VIEW, Buffer.from(CHAT_HTML, 'utf8').toString('base64')]);
  },
  'ExtHostWebviews.$onMessage': (handle, raw) => {
    let message;
    try { message = typeof raw === 'string' ? JSON.parse(raw) : raw; } catch (e) { message = { type: 'ask', text: String(raw) }; }
    if (message && message.type === 'ask') postToChat('answer', answer(String(message.text || '')));
  },
  'ExtHostStatusBar.$provideToolTip': id => ({ value: (statusEntries()[id] || { tooltip: '' }).tooltip }),
  'ExtHostComments.$setCommentScore': (score, params) => {
    log('info', `review feedback: score ${score} for ${((params && params.comments) || []).length} comment(s) in ${params && params.filePath}`);
  },
};

let buffer = '';
process.stdin.setEncoding('utf8');
process.stdin.on('data', chunk => {
  buffer += chunk;
  let nl;
  while ((nl = buffer.indexOf('\n')) >= 0) {
    const line = buffer.slice(0, nl).trim();
    buffer = buffer.slice(nl + 1);
    if (line) receive(line);
  }
});
process.stdin.on('end', () => process.exit(0));
log('info', `extension host stand-in started: ${process.argv.slice(2).join(' ')}`);
call('MainThreadLifeCycle', '$onRPCReady', [mainContext, extContext]);
