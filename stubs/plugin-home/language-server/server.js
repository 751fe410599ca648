// Stand-in for the language server that the plug-in starts (language-server/language-server-<os>-<arch>).
// One small Node.js program, no dependencies: LSP base protocol ("Content-Length: N\r\n\r\n" + JSON) on
// stdin/stdout; its log lines go to the client as server/log notices, errors to stderr. It keeps the documents
// the client opens and computes every answer from what it is sent: completions from the document text, chat
// answers from the question and the code, review comments, commit messages and test skeletons from the code or
// diff. Sign-in is a plain stand-in: any user who asks is signed in, logout forgets. The product config comes
// from product-config.json (a change on disk is sent to the client); the latest plug-in version from the file
// it names. A small web server on 127.0.0.1 (a free port) serves the pages the product links name, the update
// package and the unit-test tool (unit-test/generate_ut, a stand-in of its own).
'use strict';
const fs = require('fs');
const path = require('path');
const http = require('http');
const zlib = require('zlib');
const crypto = require('crypto');
const { fileURLToPath, pathToFileURL } = require('url');
const { execFileSync } = require('child_process');

// Wire names, as in common/LspMethods.
const M = {
  Initialize: 'initialize', Initialized: 'initialized', CancelRequest: '$/cancelRequest', Progress: '$/progress',
  DidOpen: 'textDocument/didOpen', DidChange: 'textDocument/didChange', DidClose: 'textDocument/didClose',
  DidFocus: 'textDocument/didFocus', ImportsParse: 'textDocument/importsParse',
  ServerWorkspaceFolders: 'workspace/workspaceFolders', GetDocumentReferences: 'document/references', DidChangeWorkspaceFolders: 'workspace/didChangeWorkspaceFolders',
  GetDocumentDefinitions: 'document/definitions', GetDocumentImplementations: 'document/implementations',
  Config: 'config/get', ProductConfig: 'productConfig/get', ProductConfigChange: 'productConfig/changed', WorkspaceProductConfigChange: 'productConfig/workspaceChanged',
  ProxyAgentConfig: 'config/proxy', SetRuntimeEndpoint: 'config/endpoint', SetPrivacy: 'config/privacy', ServerLog: 'server/log', OpenUrl: 'window/openUrl',
  NewVersion: 'update/newVersion', CheckUpdate: 'update/check', UpdateCheckFailed: 'update/checkFailed', Authentication: 'auth/login', DeviceCode: 'auth/deviceCode', AccessToken: 'auth/accessToken',
  RefreshToken: 'auth/refreshToken', Logout: 'auth/logout', PKCEOAuth: 'auth/oauth', PKCERefreshToken: 'auth/oauthRefresh',
  PKCEUserInfo: 'auth/userInfo', Completions: 'completion/get', StreamCompletions: 'completion/stream',
  Feedback: 'completion/feedback', Chat: 'chat/send', RateAssistant: 'chat/rate', Raffle: 'chat/raffle',
  SetCurrentChatModel: 'chat/setModels', CodebaseRetrievals: 'codebase/retrievals', KnowledgeBaseList: 'knowledgeBase/list',
  KnowledgeBaseRetrievals: 'knowledgeBase/retrievals', CodeReviewParseExtra: 'review/parseExtra', UnitTestGetConfig: 'unitTest/config',
};
// Requests that are reports: accepted, logged, answered with an empty result.
const REPORTS = ['report/completionToggle', 'report/chatClick', 'report/activity', 'review/trigger', 'review/ignore',
  'review/interaction', 'review/feedback', 'report/codeCommit', 'report/commitGenerate', 'report/commitFeedback',
  'report/commitDiff', 'report/commitLog', 'unitTest/report', 'unitTest/uploadError'];

const debug = process.argv.includes('--lsp-debug');   // debug builds of the plug-in pass it: log every message
const line = a => '[lsserver] ' + a.map(x => typeof x === 'string' ? x : JSON.stringify(x)).join(' ');
const log = (...a) => notify(M.ServerLog, [line(a)]);                    // the client writes these into its log
const logError = (...a) => process.stderr.write(line(a) + '\n');       // the client reports what comes on stderr

// ---------- framing ----------
let inBuf = Buffer.alloc(0);
let serverSeq = 1;
const serverPending = new Map();
function send(msg) {
  const json = JSON.stringify(Object.assign({ jsonrpc: '2.0' }, msg));
  process.stdout.write('Content-Length: ' + Buffer.byteLength(json, 'utf8') + '\r\n\r\n' + json);
}
const reply = (id, result) => send({ id, result: result === undefined ? null : result });
const replyError = (id, code, message, data) => send({ id, error: { code, message, data } });
const notify = (method, params) => send({ method, params });
function request(method, params, cb) { const id = serverSeq++; serverPending.set(id, cb); send({ id, method, params }); }

process.stdin.on('data', chunk => {
  inBuf = Buffer.concat([inBuf, chunk]);
  for (;;) {
    const head = inBuf.indexOf('\r\n\r\n');
    if (head < 0) return;
    const m = /Content-Length:\s*(\d+)/i.exec(inBuf.slice(0, head).toString('ascii'));
    if (!m) { inBuf = inBuf.slice(head + 4); continue; }
    const len = Number(m[1]);
    if (inBuf.length < head + 4 + len) return;
    const body = inBuf.slice(head + 4, head + 4 + len).toString('utf8');
    inBuf = inBuf.slice(head + 4 + len);
    let msg;
    try { msg = JSON.parse(body); } catch (e) { logError('bad json', e.message); continue; }
    try { dispatch(msg); } catch (e) {
      logError('error in', msg.method, e.stack);
      if (msg.id != null && msg.method) replyError(msg.id, -32603, String(e.message));
    }
  }
});
process.stdin.on('end', () => process.exit(0));
process.on('uncaughtException', e => logError('uncaught', e.stack));

// ---------- state ----------
const docs = new Map();          // uri -> { text, languageId, version }
let workspaceFolders = [];       // [{ uri, name }]
let account = null;              // { user, token, refreshToken }
const deviceCodes = new Map();   // deviceCode -> { userCode }
const streaming = new Set();     // ids of chat requests still streaming
const cancelled = new Set();
const settings = { endpoint: '', proxy: null, privacy: null, models: null, pluginVersion: '', pluginPath: '' };
const CONFIG_FILE = path.join(__dirname, 'product-config.json');
const UT_TOOL = path.join(__dirname, 'unit-test', 'generate_ut');   // the unit-test tool that unitTest/config offers
let shippedConfig = JSON.parse(fs.readFileSync(CONFIG_FILE, 'utf8'));

function dispatch(msg) {
  if (debug) log('<-', msg.method || 'reply', msg.id == null ? '' : '#' + msg.id);
  if (!msg.method) {                 // a reply to a request this server sent (the client names no method)
    const cb = serverPending.get(msg.id);
    serverPending.delete(msg.id);
    if (cb) cb(msg.error ? null : msg.result);
    return;
  }
  const h = handlers[msg.method];
  const p = msg.params || {};
  if (msg.id == null) {              // notification
    if (h) h(p, msg); else log('notification ignored:', msg.method);
    return;
  }
  if (REPORTS.includes(msg.method)) { log('report', msg.method, p); return reply(msg.id, null); }
  if (!h) return replyError(msg.id, -32601, 'Method not found: ' + msg.method);
  const r = h(p, msg);
  if (r !== undefined) reply(msg.id, r);
}

// ---------- documents ----------
const toUri = f => pathToFileURL(f).href;
function uriPath(uri) { try { return fileURLToPath(uri); } catch (e) { return null; } }
function offsetAt(text, pos) {
  let off = 0;
  for (let l = 0; l < pos.line; l++) { const n = text.indexOf('\n', off); if (n < 0) return text.length; off = n + 1; }
  const end = text.indexOf('\n', off);
  return Math.min(off + pos.character, end < 0 ? text.length : end);
}

// ---------- product config ----------
function merge(a, b) {
  if (!b || typeof b !== 'object' || Array.isArray(b)) return b === undefined ? a : b;
  const out = Object.assign({}, a);
  for (const k of Object.keys(b)) out[k] = merge(a ? a[k] : undefined, b[k]);
  return out;
}
function productConfig(workspaceUri) {
  let cfg = merge(shippedConfig, settings.endpoint ? { endpoint: settings.endpoint } : {});
  const roots = workspaceUri ? [workspaceUri] : workspaceFolders.map(f => f.uri);
  for (const r of roots) {   // a workspace may refine the product config in .copilot/product.json
    const dir = uriPath(r);
    const f = dir && path.join(dir, '.copilot', 'product.json');
    if (f && fs.existsSync(f)) {
      try { cfg = merge(cfg, JSON.parse(fs.readFileSync(f, 'utf8'))); } catch (e) { log('bad', f, e.message); }
    }
  }
  if (settings.models) cfg.models = settings.models;
  // links given as paths are pages of the local web server
  if (cfg.links) cfg.links = Object.fromEntries(Object.entries(cfg.links).map(([k, v]) => [k, /^\//.test(v) ? webUrl(v) : v]));
  return cfg;
}
fs.watchFile(CONFIG_FILE, { interval: 1000 }, () => {
  try { shippedConfig = JSON.parse(fs.readFileSync(CONFIG_FILE, 'utf8')); } catch (e) { return log('product-config.json not reloaded:', e.message); }
  log('product-config.json changed: sending it to the client');
  webReady.then(() => send({ method: M.ProductConfigChange, result: productConfig() }));   // ProductConfigNfResponse reads result
});

// ---------- local web server: the pages of the product links, the sign-in page, the update package, the unit-test tool ----------
const esc = t => String(t).replace(/[&<>"]/g, c => ({ '&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;' })[c]);
const list = items => '<ul>' + items.map(([name, text]) => `<li><b>${esc(name)}</b>: ${esc(text)}</li>`).join('') + '</ul>';
const web = http.createServer((req, res) => {
  const url = new URL(req.url, 'http://127.0.0.1');
  const answer = (type, body, status = 200) => { res.writeHead(status, { 'Content-Type': type }); res.end(body); };
  const html = (title, body) => answer('text/html; charset=utf-8',
    `<!DOCTYPE html><html><head><meta charset="utf-8"><title>${esc(title)}</title></head><body><h1>${esc(title)}</h1>${body}</body></html>`);
  if (url.pathname === '/help') {   // the help document: the commands and variables the product config offers
    const chat = productConfig().chat || {};
    return html('Help', (chat.agents || []).map(a => `<h2>Commands of ${esc(a.name)}</h2>` + list(a.slashCommands.map(c => ['/' + c.name, c.description])))
      .join('') + '<h2>Variables</h2>' + list((chat.variables || []).map(v => ['#' + v.name, v.description])));
  }
  if (url.pathname === '/issues' && req.method === 'POST') {
    let body = '';
    req.on('data', c => (body += c));
    return req.on('end', () => { log('issue reported:', new URLSearchParams(body).get('text')); html('Issues and feedback', '<p>Thank you: the issue is in the log.</p>'); });
  }
  if (url.pathname === '/issues') return html('Issues and feedback', '<form method="post"><textarea name="text" rows="8" cols="80"></textarea><br><button>Send</button></form>');
  if (url.pathname === '/login') {   // the page a browser sign-in opens; with a device's code, the page that confirms it
    const code = url.searchParams.get('user_code');
    return html('Sign-in', code ? `<p>Code ${esc(code)} is confirmed: the IDE signs you in.</p>`
      : account ? `<p>Signed in as ${esc(account.user)}. You can close this page.</p>` : '<p>Not signed in.</p>');
  }
  if (/^\/update\/[\w.-]+\.zip$/.test(url.pathname)) return answer('application/zip', updatePackage());
  if (url.pathname === '/unit-test/generate_ut') return answer('application/octet-stream', fs.readFileSync(UT_TOOL));
  answer('text/plain', 'Not found', 404);
});
const webReady = new Promise(resolve => web.listen(0, '127.0.0.1', resolve));
const webUrl = p => 'http://127.0.0.1:' + web.address().port + p;

// ---------- update check ----------
// The latest plug-in version is the "version" of the file that the product config's update.latestVersionFile names
// (relative to this folder). When it is newer than the plug-in's, the client hears of it with the address of the
// package: a zip (stored, not compressed) of this folder under <plug-in folder>/language-server/.
function newerThan(a, b) {
  const x = String(a).split('.').map(Number), y = String(b).split('.').map(Number);
  for (let i = 0; i < Math.max(x.length, y.length); i++) if ((x[i] || 0) !== (y[i] || 0)) return (x[i] || 0) > (y[i] || 0);
  return false;
}
function checkUpdate() {
  let latest;
  try {
    latest = JSON.parse(fs.readFileSync(path.resolve(__dirname, productConfig().update.latestVersionFile), 'utf8')).version;
    if (!latest) throw new Error('the latest version file names no version');
  } catch (e) {
    notify(M.UpdateCheckFailed, { reason: e.message });
    return { error: e.message };
  }
  log('update check: latest', latest, 'plug-in', settings.pluginVersion);
  const newer = newerThan(latest, settings.pluginVersion);
  if (newer) notify(M.NewVersion, { version: latest, distUrl: webUrl('/update/' + latest + '.zip') });
  return { result: newer };
}
function updatePackage() {
  const le = (...fields) => Buffer.concat(fields.map(([n, v]) => { const b = Buffer.alloc(n); if (n === 2) b.writeUInt16LE(v); else b.writeUInt32LE(v); return b; }));
  const root = path.basename(settings.pluginPath || 'plugin') + '/language-server/';
  const files = [], dir = [];
  let at = 0;
  for (const name of fs.readdirSync(__dirname).filter(n => fs.statSync(path.join(__dirname, n)).isFile())) {
    const data = fs.readFileSync(path.join(__dirname, name)), entry = Buffer.from(root + name), crc = zlib.crc32(data);
    const local = le([4, 0x04034b50], [2, 20], [2, 0], [2, 0], [2, 0], [2, 33], [4, crc], [4, data.length], [4, data.length], [2, entry.length], [2, 0]);
    dir.push(le([4, 0x02014b50], [2, 20], [2, 20], [2, 0], [2, 0], [2, 0], [2, 33], [4, crc], [4, data.length], [4, data.length],
      [2, entry.length], [2, 0], [2, 0], [2, 0], [2, 0], [4, 0], [4, at]), entry);
    files.push(local, entry, data);
    at += local.length + entry.length + data.length;
  }
  const central = Buffer.concat(dir);
  return Buffer.concat([...files, central, le([4, 0x06054b50], [2, 0], [2, 0], [2, dir.length / 2], [2, dir.length / 2], [4, central.length], [4, at], [2, 0])]);
}

// ---------- sign-in stand-in ----------
const newToken = () => crypto.randomBytes(16).toString('hex');
function signIn(user) {
  account = { user: user || process.env.USER || process.env.USERNAME || 'user', token: newToken(), refreshToken: newToken() };
  log('signed in', account.user);
  return account;
}

// ---------- completion ----------
const CLOSERS = { '(': ')', '[': ']', '{': '}' };
function unclosed(s) {
  const stack = [];
  let quote = null, escaped = false;
  for (const c of s) {
    if (quote) { if (c === quote && !escaped) quote = null; escaped = !escaped && c === '\\'; continue; }
    if (c === '"' || c === "'" || c === '`') quote = c;
    else if (CLOSERS[c]) stack.push(c);
    else if (')]}'.includes(c) && stack.length && CLOSERS[stack[stack.length - 1]] === c) stack.pop();
  }
  return { stack, quote };
}
// Every candidate found, best first: the caller offers them all, to be cycled through.
function complete(doc, pos, indentUnit) {
  const lines = doc.text.split('\n').map(l => l.replace(/\r$/, ''));
  const line = lines[pos.line] || '';
  const before = line.slice(0, pos.character);
  const after = line.slice(pos.character);
  const indent = /^\s*/.exec(line)[0];
  const key = before.trimStart();
  const found = [];
  const offer = text => { if (text && !found.includes(text) && found.length < 10) found.push(text); };
  // 1. continue the line from the other lines that start the same way, closest first
  if (key.length >= 2 && !after.trim()) {
    for (let d = 1; d < lines.length; d++) {
      for (const i of [pos.line - d, pos.line + d]) {
        const other = (lines[i] || '').trimStart();
        if (other.length > key.length && other.startsWith(key)) offer(other.slice(key.length));
      }
    }
  }
  // 2. on an empty line, repeat what followed the previous line where it occurs earlier
  const prev = (lines[pos.line - 1] || '').trim();
  if (!key && prev) {
    for (let i = pos.line - 2; i >= 0; i--) {
      if (lines[i].trim() === prev && lines[i + 1] !== undefined && lines[i + 1].trim() && i + 1 !== pos.line) {
        offer(lines[i + 1].trim());
      }
    }
  }
  // 3. close what the line leaves open (comments are prose: nothing to close)
  if (/^(\/\/|#|\*|\/\*)/.test(key)) return found;
  const { stack, quote } = unclosed(before);
  if (quote && !after.includes(quote)) offer(quote);
  else if (stack.length && before.trimEnd().endsWith('{') && !after.trim()) offer('\n' + indent + indentUnit + '\n' + indent + '}');
  else if (stack.length) {
    const close = stack.reverse().map(c => CLOSERS[c]).join('');
    if (!after.startsWith(close)) offer(close);
  }
  return found;
}
function completionResult(p) {
  if (!account) return { code: -32001, error: 'Not signed in' };
  const doc = docs.get(p.uri);
  if (!doc) return { code: -32600, error: 'Document [' + p.uri + '] is not opened yet.' };
  const unit = p.insertSpaces === false ? '\t' : ' '.repeat(p.indentSize || 4);
  const completions = complete(doc, p.position, unit).map(text => ({ id: crypto.randomUUID(), insertText: text,
    range: { start: p.position, end: p.position }, modelId: 'local' }));
  return { result: { trace: p.trace || crypto.randomUUID(), enterpriseId: '', completions } };
}

// ---------- code analysis shared by chat, review and tests ----------
const FENCE = /```([\w+#.-]*)[^\n]*\n([\s\S]*?)```/g;
const codeBlocks = text => [...text.matchAll(FENCE)].map(m => ({ lang: m[1] || '', code: m[2].replace(/\n$/, '') }));
const ID = '([\\p{L}_$][\\p{L}\\p{N}_$]*)';
const FUNC_RES = [
  '^\\s*(?:export\\s+)?(?:async\\s+)?function\\s*\\*?\\s*' + ID,                       // js/ts
  '^\\s*(?:export\\s+)?(?:const|let|var)\\s+' + ID + '\\s*=\\s*(?:async\\s*)?(?:\\([^)]*\\)|\\w+)\\s*=>',
  '^\\s*(?:async\\s+)?def\\s+' + ID,                                                  // python
  '^\\s*func\\s+(?:\\([^)]*\\)\\s*)?' + ID,                                          // go
  '^\\s*fn\\s+' + ID,                                                                   // rust
  '^\\s*(?:(?:public|private|protected|static|final|abstract|synchronized|virtual|override|inline)\\s+)*[\\w<>\\[\\],.?*&:]+\\s+' + ID + '\\s*\\((?:[^)]*\\)\\s*(?:throws\\s+[\\w.,\\s]+)?(?:\\{.*)?|[^)]*)$',
].map(r => new RegExp(r, 'u'));
const KEYWORDS = new Set(['if', 'for', 'while', 'switch', 'catch', 'return', 'new', 'else', 'do', 'try', 'main']);
function functions(code) {
  const out = [];
  code.split('\n').forEach((l, i) => {
    const m = FUNC_RES.map(re => re.exec(l)).find(x => x && !KEYWORDS.has(x[1]));
    if (m) out.push({ name: m[1], line: i, indent: /^\s*/.exec(l)[0] });
  });
  return out;
}
function guessLang(lang, code) {
  lang = (lang || '').toLowerCase();
  // fences are labelled as a model labels them: shell code is bash, whatever the editor's language id
  if (lang) return { js: 'javascript', ts: 'typescript', py: 'python', golang: 'go', shellscript: 'bash', shell: 'bash', sh: 'bash', zsh: 'bash' }[lang] || lang;
  if (/^#!.*\b(ba|z)?sh\b/.test(code)) return 'bash';
  if (/^\s*func\s/m.test(code)) return 'go';
  if (/^\s*def\s/m.test(code)) return 'python';
  if (/\b(public|private)\s+[\w<>]+\s+\w+\s*\(/.test(code)) return 'java';
  return 'javascript';
}
const words = name => name.replace(/([a-z0-9])([A-Z])/g, '$1 $2').replace(/[_$]+/g, ' ').trim().toLowerCase();
const cap = s => s.charAt(0).toUpperCase() + s.slice(1);
const lineComment = lang => (['python', 'bash', 'ruby'].includes(lang) ? '#' : '//');

// Findings on code lines; base is the document line of the first line (0-based).
function findings(code, base = 0) {
  const out = [];
  code.split('\n').forEach((l, i) => {
    const at = base + i;
    if (l.length > 120) out.push({ line: at, message: `Line is ${l.length} characters long; wrap it below 120.` });
    if (/\b(TODO|FIXME|XXX)\b/.test(l)) out.push({ line: at, message: 'Unfinished work left in a comment: ' + l.trim() });
    if (/[ \t]+$/.test(l)) out.push({ line: at, message: 'Trailing whitespace.', fix: true });
    if (/catch\s*\([^)]*\)\s*\{\s*\}|except[^:]*:\s*pass\b/.test(l)) out.push({ line: at, message: 'The error is swallowed silently; log or handle it.' });
    if (/\b(console\.log|System\.out\.print(ln)?|printStackTrace|fmt\.Print(ln|f)?)\s*\(/.test(l)) out.push({ line: at, message: 'Debug output left in the code.' });
    if (/[^=!<>]==\s*None\b/.test(l)) out.push({ line: at, message: 'Compare with None using "is".', fix: true });
    if (/^\t* +\t|^ +\t/.test(l)) out.push({ line: at, message: 'Indentation mixes tabs and spaces.' });
  });
  return out;
}
function applyFixes(code) {
  return code.split('\n').map(l => l.replace(/[ \t]+$/, '').replace(/([^=!<>])==\s*None\b/g, '$1is None')).join('\n');
}

// ---------- chat answers ----------
const msgText = m => (typeof m.content === 'string' ? m.content : Array.isArray(m.content) ? m.content.map(c => c.text || '').join('\n') : '');
function explain(lang, code, question) {
  const fns = functions(code);
  const lines = code.split('\n');
  const calls = [...new Set((code.match(/\b([A-Za-z_]\w*)\s*\(/g) || []).map(c => c.replace(/\s*\($/, ''))
    .filter(c => !KEYWORDS.has(c) && !fns.some(f => f.name === c)))].slice(0, 8);
  const flow = ['if', 'for', 'while', 'switch', 'try', 'return'].filter(k => new RegExp('\\b' + k + '\\b').test(code));
  const imports = lines.filter(l => /^\s*(import|from\s+\S+\s+import|#include|using|require\()/.test(l)).map(l => l.trim());
  let out = `This ${lang} code has ${lines.length} line(s).\n\n`;
  if (fns.length) out += 'It defines:\n' + fns.map(f => `- \`${f.name}\` (line ${f.line + 1}): ${words(f.name)}`).join('\n') + '\n\n';
  if (imports.length) out += 'It imports:\n' + imports.map(i => '- `' + i + '`').join('\n') + '\n\n';
  if (calls.length) out += 'It calls ' + calls.map(c => '`' + c + '`').join(', ') + '.\n\n';
  if (flow.length) out += 'Control flow used: ' + flow.join(', ') + '.\n';
  if (question) out += `\nAbout "${question}": the lines above are the parts of the code that it concerns.\n`;
  return out;
}
function commented(lang, code) {
  const c = lineComment(lang);
  const fns = functions(code);
  const lines = code.split('\n');
  for (const f of fns.slice().reverse()) {
    if (lang === 'python') lines.splice(f.line + 1, 0, f.indent + '    """' + cap(words(f.name)) + '."""');
    else lines.splice(f.line, 0, f.indent + c + ' ' + cap(words(f.name)) + '.');
  }
  if (!fns.length) lines.unshift(c + ' ' + lines.length + ' line(s) of ' + lang + ' code.');
  return lines.join('\n');
}
function tests(lang, code) {
  const fns = functions(code).map(f => f.name);
  const cls = (/\b(?:class|struct|type)\s+([A-Z]\w*)/.exec(code) || [])[1] || 'Code';
  if (!fns.length) return null;
  switch (lang) {
    case 'java': case 'kotlin':
      return `import org.junit.jupiter.api.Test;\nimport static org.junit.jupiter.api.Assertions.*;\n\nclass ${cls}Test {\n` +
        fns.map(f => `    @Test\n    void ${f}() {\n        // arrange, call ${f}, assert the result\n        fail("write the test for ${f}");\n    }\n`).join('\n') + '}';
    case 'go':
      return 'package ' + ((/^package\s+(\w+)/m.exec(code) || [])[1] || 'main') + '\n\nimport "testing"\n\n' + fns.map(f => `func Test${cap(f)}(t *testing.T) {\n\t// call ${f} and compare with the expected value\n\tt.Skip("write the test for ${f}")\n}\n`).join('\n');
    case 'python':
      return 'import unittest\n\n\nclass Test' + cls + '(unittest.TestCase):\n' + fns.map(f => `    def test_${f}(self):\n        # call ${f} and check the result\n        self.skipTest("write the test for ${f}")\n`).join('\n') + '\n\nif __name__ == "__main__":\n    unittest.main()';
    default:
      return fns.map(f => `describe('${f}', () => {\n  it('${words(f)}', () => {\n    // call ${f} and check the result\n    expect(${f}).toBeDefined();\n  });\n});\n`).join('\n');
  }
}
function commitMessage(diff) {
  const files = [];
  let cur = null;
  for (const l of diff.split('\n')) {
    // git's headers (diff --git a/x b/x, +++ b/x) or the host's (Index: x, +++ x)
    const m = /^diff --git a\/(\S+) b\/(\S+)/.exec(l) || /^Index: (\S+)/.exec(l) || /^\+\+\+ (?:b\/)?(?!\/dev\/null)(\S+)/.exec(l);
    if (m) {
      const name = m[2] || m[1];
      cur = files.find(f => f.name === name);
      if (!cur) files.push(cur = { name, add: 0, del: 0, state: 'Update', fns: [] });
    } else if (cur && /^new file mode|^--- \/dev\/null/.test(l)) cur.state = 'Add';
    else if (cur && /^deleted file mode|^\+\+\+ \/dev\/null/.test(l)) cur.state = 'Remove';
    else if (cur && /^\+(?!\+\+)/.test(l)) { cur.add++; const f = functions(l.slice(1)); if (f.length) cur.fns.push(f[0].name); }
    else if (cur && /^-(?!--)/.test(l)) cur.del++;
  }
  if (!files.length) return null;
  const base = n => n.split('/').pop();
  const groups = {};
  files.forEach(f => (groups[f.state] = groups[f.state] || []).push(base(f.name)));
  const subject = Object.keys(groups).map((s, i) => (i ? s.toLowerCase() : s) + ' ' + groups[s].join(', ')).join('; ');
  const body = files.map(f => `- ${f.name}: +${f.add} -${f.del}` + (f.fns.length ? ` (${[...new Set(f.fns)].join(', ')})` : '')).join('\n');
  return subject + '\n\n' + body;
}
function review(text) {
  const re = /FilePath：(.*)\nFileIdentity：(.*)\n```\S*\n([\s\S]*?)\n```/g;
  const comments = [];
  let m, n = 0;
  while ((m = re.exec(text))) {
    n++;
    const base = Number((/#L(\d+)$/.exec(m[2]) || [])[1] || 0);
    const notes = (reviewNotes.get(m[2].trim()) || []).concat(findings(m[3], base));
    for (const f of notes) comments.push({ filePath: m[1].trim(), message: f.message, startLine: f.line, endLine: f.line });
  }
  return `Reviewed ${n} file part(s) and found ${comments.length} issue(s).\n\n\`\`\`json\n` + JSON.stringify(comments, null, 2) + '\n```\n';
}
// Gathers a review chunk's context from the client, as a language server does: where the functions it defines are
// used (document/references) and implemented (document/implementations), and where the functions it calls are
// defined (document/definitions). What lies outside the chunk is kept as review notes for the chat answer on the
// chunk. Replies after all answers, or after 5 s.
const reviewNotes = new Map();   // fileIdentity -> [{ line, message }]
function askReferences(chunks, done) {
  let waiting = 1;
  const finish = () => { if (--waiting === 0) { clearTimeout(timer); done(); } };
  const timer = setTimeout(() => { waiting = 1; finish(); }, 5000);
  for (const c of chunks) {
    const base = Number((/#L(\d+)$/.exec(c.fileIdentity) || [])[1] || 0);
    const lines = c.content.split('\n');
    const end = base + lines.length - 1;
    const notes = [];
    reviewNotes.set(c.fileIdentity, notes);
    const where = items => items.slice(0, 3).map(r => path.basename(uriPath(r.uri) || r.uri) + ':' + (r.range ? r.range.start.line + 1 : '?')).join(', ');
    const ask = (method, line, character, note) => {
      waiting++;
      request(method, { uri: c.filePath, position: { line: base + line, character } }, items => {
        const file = u => uriPath(u) || u;   // the client answers with paths or with file URIs
        const others = (items || []).filter(r => file(r.uri) !== file(c.filePath) || !r.range || r.range.start.line < base || r.range.start.line > end);
        if (others.length) notes.push({ line: base + line, message: note(others) });
        if (waiting > 0) finish();
      });
    };
    const defined = functions(c.content).slice(0, 5);
    for (const fn of defined) {
      const character = lines[fn.line].indexOf(fn.name);
      ask(M.GetDocumentReferences, fn.line, character, others =>
        `\`${fn.name}\` is used in ${others.length} other place(s) (${where(others)}); check that they still agree with this code.`);
      ask(M.GetDocumentImplementations, fn.line, character, others =>
        `\`${fn.name}\` is also implemented at ${where(others)}; check that the implementations agree.`);
    }
    const calls = [];
    lines.forEach((l, i) => {
      for (const m of l.matchAll(/\b([A-Za-z_]\w*)\s*\(/g)) {
        if (!KEYWORDS.has(m[1]) && !defined.some(f => f.name === m[1]) && !calls.some(k => k.name === m[1])) calls.push({ name: m[1], line: i, character: m.index });
      }
    });
    for (const call of calls.slice(0, 5)) {
      ask(M.GetDocumentDefinitions, call.line, call.character, others =>
        `\`${call.name}\` is defined at ${where(others)}${others[0].text ? ' as `' + others[0].text.split('\n')[0].trim() + '`' : ''}; check that this call fits it.`);
    }
  }
  finish();
}
const STOP = new Set('the and are how what where why does this that with can you from which when who has have into about'.split(' '));
const terms = text => [...new Set(String(text).toLowerCase().match(/[a-z_]\w{2,}/g) || [])].filter(w => !STOP.has(w));
function keywordsAnswer(question) {
  const ws = terms(question);
  const vars = w => [w.replace(/_(\w)/g, (x, c) => c.toUpperCase()), w.replace(/([a-z])([A-Z])/g, '$1_$2').toLowerCase()].filter(v => v !== w);
  return '## Question\n' + question.trim() + '\n## Keywords\n' + ws.map(w => '- ' + [w, ...new Set(vars(w))].join(', ')).join('\n') + '\n';
}
function inlineAnswer(instruction, lang, code, cmd) {
  const c = lineComment(lang);
  if (cmd === 'doc') return '```' + lang + '\n' + commented(lang, code) + '\n```';
  if (code) {
    const rn = /rename\s+`?(\w+)`?\s+to\s+`?(\w+)`?/i.exec(instruction);
    let out = code;
    if (rn) out = code.replace(new RegExp('\\b' + rn[1] + '\\b', 'g'), rn[2]);
    else if (/comment|document/i.test(instruction)) out = commented(lang, code);
    else if (/fix|clean|whitespace/i.test(instruction)) out = applyFixes(code);
    else out = c + ' ' + instruction.trim() + '\n' + code;
    return '```' + lang + '\n' + out + '\n```';
  }
  const ws = terms(instruction).slice(0, 4);
  const name = (lang === 'python' ? ws.join('_') : ws.map((w, i) => (i ? cap(w) : w)).join('')) || 'generated';
  const body = {
    python: `def ${name}():\n    ${c} ${instruction.trim()}\n    raise NotImplementedError`,
    go: `func ${name}() {\n\t${c} ${instruction.trim()}\n}`,
    java: `public void ${name}() {\n    ${c} ${instruction.trim()}\n    throw new UnsupportedOperationException();\n}`,
  }[lang] || `function ${name}() {\n  ${c} ${instruction.trim()}\n  throw new Error('not implemented');\n}`;
  return '```' + lang + '\n' + body + '\n```';
}
// Answer for the inline "apply" command, in the ---ORIGINAL/---PATCHED form the client reads: the code
// replaces the function of the same name in the document, or is added after the document's last lines.
function applyAnswer(file, doc, code) {
  const lines = doc.split('\n');
  const fn = functions(code)[0];
  const at = fn && functions(doc).find(f => f.name === fn.name);
  // a block that opens with a type declaration (a whole class) stands for the whole file
  const whole = /^\s*(?:\w+\s+)*(?:class|interface|struct|enum|object)\b/.test(code.split('\n').find(l => l.trim()) || '');
  let start, end, patched = code;
  if (whole) {
    start = 0;
    end = lines.length - 1;
    while (end > 0 && !lines[end].trim()) end--;
  } else if (at) {
    start = end = at.line;
    let depth = 0, opened = false;
    for (let i = start; i < lines.length; i++) {   // braces close the function; without braces, indentation does
      for (const ch of lines[i]) { if (ch === '{') { depth++; opened = true; } else if (ch === '}') depth--; }
      end = i;
      const next = lines[i + 1];
      if (opened ? depth <= 0 : i > start && (next === undefined || (next.trim() && /^\s*/.exec(next)[0].length <= at.indent.length))) break;
    }
  } else {
    end = lines.length - 1;
    while (end > 0 && !lines[end].trim()) end--;
    start = Math.max(0, end - 2);
    patched = lines.slice(start, end + 1).join('\n') + '\n' + code;
  }
  return `---FILEPATH ${file}\n---ORIGINAL\n\`\`\`\n${lines.slice(start, end + 1).join('\n')}\n\`\`\`\n---PATCHED\n\`\`\`\n${patched}\n\`\`\`\n---COMPLETE\n`;
}
function chatAnswer(p) {
  const msgs = (p.messages && p.messages.length ? p.messages : p.messagesV3) || [];
  const system = msgs.filter(m => m.role === 'system').map(msgText).join('\n');
  const users = msgs.filter(m => m.role === 'user').map(msgText);
  const all = msgs.map(msgText).join('\n');
  const extra = p.extra || {};
  const cmd = String(p.instruction || '').toLowerCase();
  const blocks = codeBlocks(users.join('\n'));
  const block = blocks[blocks.length - 1] || { lang: '', code: '' };
  const lang = guessLang(block.lang, block.code);
  const question = users.map(u => u.replace(FENCE, '').replace(/Active selection:[\s\S]*?lines \d+ to \d+:|The cursor is on line: \d+/g, '').trim())
    .filter(Boolean).pop() || '';
  const diff = extra.diffContent || (/^(diff --git|Index:) /m.test(all) ? all.slice(all.search(/^(diff --git|Index:) /m)) : '');
  if (diff) return commitMessage(diff) || 'The diff names no file, so there is nothing to describe.';
  if (/## Keywords/.test(system)) return keywordsAnswer(question);
  if (/FilePath：/.test(all)) return review(all);
  if (p.topic === 'inlineChat') {
    const target = /Code to apply:\s*```[^\n]*\n([\s\S]*?)```/.exec(all);
    const doc = /Document (.*):\s*```[^\n]*\n([\s\S]*?)```/.exec(all);
    if (target && doc) return applyAnswer(doc[1], doc[2].replace(/\n$/, ''), target[1].replace(/\n$/, ''));
    const request = (/^Request: (.*)$/m.exec(all) || [])[1] || question;
    const inLang = (/^Language: (\S+)/m.exec(all) || [])[1];
    return inlineAnswer(request, block.code ? lang : guessLang(inLang, ''), block.code, cmd);
  }
  const intent = cmd !== 'default' && cmd ? cmd : (/\b(tests?|unit test)\b/i.test(question) ? 'tests' :
    /\bcomments?\b/i.test(question) ? 'comments' : /\b(fix|check|bug|optimi[sz]e)\b/i.test(question) ? 'fix' : 'explain');
  if (!block.code) {
    const hits = searchWorkspace(question, 5);
    if (!hits.length) return `You asked: "${question}". Select some code or name a file, and I will answer from it.`;
    return `You asked: "${question}". These places in the workspace match it:\n\n` +
      hits.map(h => `- ${h.metadata.fileName}:${h.metadata.startPos}\n\n\`\`\`\n${h.chunk}\n\`\`\``).join('\n');
  }
  if (intent === 'tests') {
    const t = tests(lang, block.code);
    return t ? `Tests for ${functions(block.code).map(f => '`' + f.name + '`').join(', ')}:\n\n\`\`\`${lang}\n${t}\n\`\`\`\n`
      : 'The code defines no function to test.';
  }
  if (intent === 'comments') return 'The code with comments:\n\n```' + lang + '\n' + commented(lang, block.code) + '\n```\n';
  if (['fix', 'check', 'optimize'].includes(intent)) {
    const base = Number((/lines (\d+) to \d+/.exec(users.join('\n')) || [])[1] || 0);
    const found = findings(block.code, base);
    if (!found.length) return 'I found no problem in this code: no long lines, leftover TODOs, trailing whitespace, swallowed errors or debug output.';
    let out = `I found ${found.length} problem(s):\n\n` + found.map(f => `- line ${f.line + 1}: ${f.message}`).join('\n') + '\n';
    if (found.some(f => f.fix)) out += '\nThe code with the mechanical fixes applied:\n\n```' + lang + '\n' + applyFixes(block.code) + '\n```\n';
    return out;
  }
  return explain(lang, block.code, cmd === 'explain' ? '' : question);
}
function streamChat(id, p, token) {
  log('chat', p.topic || '', p.instruction || '', 'with model', p.engine || 'default');
  const text = chatAnswer(p);
  const chunks = text.match(/\s*(?:\S+\s*){1,3}|\s+/g) || [''];   // a few words at a time, as a model streams
  let i = 0;
  streaming.add(id);
  const step = () => {
    if (cancelled.delete(id)) { streaming.delete(id); return replyError(id, -32800, 'Request cancelled'); }
    if (i < chunks.length) {
      const last = i === chunks.length - 1;
      notify(M.Progress, { token, value: { content: chunks[i++], finish: last } });
      return setTimeout(step, 40);
    }
    streaming.delete(id);
    reply(id, { choices: [{ content: text, finish: true }] });
  };
  setTimeout(step, 50); // a model takes a moment before its first words
}

// ---------- workspace search (codebase, knowledge base, imports) ----------
const SKIP = new Set(['.git', 'node_modules', 'target', 'build', 'dist', 'out', '.idea', '.gradle', 'vendor']);
function walk(dir, out, max) {
  let ents = [];
  try { ents = fs.readdirSync(dir, { withFileTypes: true }); } catch (e) { return; }
  for (const e of ents) {
    if (out.length >= max) return;
    const f = path.join(dir, e.name);
    if (e.isDirectory()) { if (!SKIP.has(e.name) && !e.name.startsWith('.')) walk(f, out, max); }
    else if (e.isFile()) out.push(f);
  }
}
function searchWorkspace(query, limit, roots) {
  const qs = terms(query);
  if (!qs.length) return [];
  const files = [];
  for (const r of roots || workspaceFolders.map(f => f.uri)) { const d = uriPath(r); if (d) walk(d, files, 3000); }
  const hits = [];
  for (const f of files) {
    let text;
    try { if (fs.statSync(f).size > 512 * 1024) continue; text = fs.readFileSync(f, 'utf8'); } catch (e) { continue; }
    if (text.includes('\u0000')) continue;
    const lines = text.split('\n');
    lines.forEach((l, i) => {
      const low = l.toLowerCase();
      const score = qs.filter(t => low.includes(t)).length;
      if (score) hits.push({ f, i, score, lines });
    });
  }
  hits.sort((a, b) => b.score - a.score);
  const out = [];
  for (const h of hits) {
    if (out.length >= limit) break;
    if (out.some(o => o.metadata.fileName === h.f && h.i >= o.metadata.startPos - 1 && h.i < o.metadata.endPos)) continue;
    const s = Math.max(0, h.i - 3), e = Math.min(h.lines.length, h.i + 4);
    out.push({ chunk: h.lines.slice(s, e).join('\n'), metadata: { source: toUri(h.f), fileName: h.f, startPos: s + 1, endPos: e } });
  }
  return out;
}
function importsOf(doc, uri) {
  const dir = path.dirname(uriPath(uri) || '.');
  const nodes = [];
  const re = /(?:import\s+(?:[\w*{}\s,]+from\s+)?['"]([^'"]+)['"]|require\(\s*['"]([^'"]+)['"]\s*\)|^\s*from\s+(\.[\w.]*)\s+import|^\s*import\s+([\w.]+);)/gm;
  let m;
  while ((m = re.exec(doc.text))) {
    const spec = m[1] || m[2] || m[3] || m[4];
    let cands = [];
    if (m[4]) {
      const rel = spec.replace(/\./g, '/') + '.java';
      for (const f of workspaceFolders) { const d = uriPath(f.uri); const hits = []; if (d) walk(d, hits, 3000); cands.push(...hits.filter(h => h.endsWith(rel))); }
    } else if (spec.startsWith('.')) {
      const base = m[3] ? path.join(dir, spec.replace(/^\.+/, x => '../'.repeat(x.length - 1)).replace(/\./g, '/')) : path.resolve(dir, spec);
      cands = ['', '.js', '.ts', '.tsx', '.jsx', '.py', '/index.js', '/index.ts', '/__init__.py'].map(x => base + x);
    }
    const full = cands.find(c => { try { return fs.statSync(c).isFile(); } catch (e) { return false; } });
    const root = workspaceFolders.map(f => uriPath(f.uri)).find(d => d && full && full.startsWith(d + path.sep));
    if (full) nodes.push({ basename: path.parse(full).name, shortPath: root ? path.relative(root, full) : spec, fullPath: full, references: [] });
  }
  return nodes;
}

// ---------- handlers ----------
const handlers = {
  [M.Initialize](p) {
    workspaceFolders = p.workspaceFolders || [];
    if (p.initializationOptions && p.initializationOptions.customEndpoint) settings.endpoint = p.initializationOptions.customEndpoint;
    Object.assign(settings, { pluginVersion: (p.initializationOptions || {}).pluginVersion, pluginPath: (p.initializationOptions || {}).pluginPath });
    log('initialize from', (p.clientInfo || {}).name, 'folders', workspaceFolders.map(f => f.uri));
    return { capabilities: { textDocumentSync: { openClose: true, change: 2 }, workspace: { workspaceFolders: { supported: true } } },
      serverInfo: { name: 'language-server stand-in', version: '1.0.0' } };
  },
  [M.Initialized]() {
    request(M.ServerWorkspaceFolders, null, r => { if (Array.isArray(r)) workspaceFolders = r; });
    webReady.then(checkUpdate);   // a server checks for a new version on its own too; the client may postpone the notice
  },
  [M.CancelRequest](p) { if (streaming.has(p.id)) cancelled.add(p.id); },
  [M.DidOpen](p) { const d = p.textDocument; docs.set(d.uri, { text: d.text || '', languageId: d.languageId, version: d.version }); },
  [M.DidChange](p) {
    const d = docs.get(p.textDocument.uri);
    if (!d) return log('change for a document not opened:', p.textDocument.uri);
    for (const c of p.contentChanges || []) {
      if (!c.range) { d.text = c.text; continue; }
      const s = offsetAt(d.text, c.range.start), e = offsetAt(d.text, c.range.end);
      d.text = d.text.slice(0, s) + (c.text || '') + d.text.slice(e);
    }
    d.version = p.textDocument.version;
  },
  [M.DidClose](p) { docs.delete(p.textDocument.uri); },
  [M.DidFocus]() {},
  [M.SetPrivacy](p) { settings.privacy = p.agreed; },
  [M.DidChangeWorkspaceFolders](p) {
    const ev = p.event || {};
    const gone = new Set((ev.removed || []).map(f => f.uri));
    workspaceFolders = workspaceFolders.filter(f => !gone.has(f.uri)).concat(ev.added || []);
  },
  'completion/accepted'(p) { log('accepted', p.id); },
  'completion/acceptedLine'(p) { log('accepted line', p.id); },
  'completion/acceptedWord'(p) { log('accepted word', p.id); },
  'chat/codeBlockAction'(p) { log('code block action', p); },
  [M.Config](p) {
    if (p.user && p.token) account = { user: p.user, token: p.token, refreshToken: p.refreshToken || '' };
    return account ? Object.assign({}, account) : { user: '', token: '', refreshToken: '' };
  },
  [M.ProductConfig](p, msg) { webReady.then(() => reply(msg.id, productConfig(p.workspaceUri))); },
  [M.WorkspaceProductConfigChange](p, msg) { webReady.then(() => reply(msg.id, productConfig(p.workspaceUri))); },
  [M.ProxyAgentConfig](p) { settings.proxy = p; return null; },
  [M.SetRuntimeEndpoint](p) { settings.endpoint = p.endpoint || ''; return null; },
  [M.CheckUpdate](p, msg) {
    const r = checkUpdate();
    if (r.error) { replyError(msg.id, -32603, 'Update check failed: ' + r.error); return undefined; }
    return { result: r.result };
  },
  [M.Authentication](p) {
    if (!p.user || !p.token) return { authenticated: false, permissions: [] };
    signIn(p.user);
    account.token = p.token;
    return { authenticated: true, permissions: ['chat', 'chat:/check-vulnerabilities'] };
  },
  [M.DeviceCode]() {
    const deviceCode = newToken();
    const userCode = crypto.randomBytes(4).toString('hex').toUpperCase().replace(/(....)(....)/, '$1-$2');
    deviceCodes.set(deviceCode, { userCode });
    return { deviceCode, userCode, verificationUri: webUrl('/login?user_code=' + userCode), expiresAt: Date.now() + 600000, intervalMs: 1000 };
  },
  [M.AccessToken](p, msg) {
    const dc = deviceCodes.get(p.deviceCode);
    if (!dc || dc.userCode !== p.userCode) { replyError(msg.id, -32602, 'Unknown device code'); return undefined; }
    deviceCodes.delete(p.deviceCode);
    const a = signIn(null);
    return { username: a.user, accessToken: a.token };
  },
  [M.RefreshToken](p) { return { accessToken: signIn(p.user || (account && account.user)).token }; },
  [M.PKCEOAuth](p) {
    const a = p.user && p.token ? (account = { user: p.user, token: p.token, refreshToken: p.refreshToken || newToken() }) : signIn(p.user);
    if (!p.token) notify(M.OpenUrl, { url: webUrl('/login') });   // a sign-in in the browser: its page names the user
    return { username: a.user, token: a.token, refreshToken: a.refreshToken };
  },
  [M.PKCERefreshToken](p, msg) {
    if (!account) { replyError(msg.id, -32001, 'Not signed in'); return undefined; }
    account.token = newToken();
    return { username: account.user, token: account.token, refreshToken: account.refreshToken };
  },
  [M.PKCEUserInfo](p, msg) {
    if (!account) { replyError(msg.id, -32001, 'Not signed in'); return undefined; }
    return { username: account.user, nickName: account.user };
  },
  [M.Logout]() { const was = !!account; account = null; log('signed out'); return { result: was }; },
  [M.Completions](p, msg) {
    const r = completionResult(p);
    if (r.error) { replyError(msg.id, r.code, r.error); return undefined; }
    return r.result;
  },
  [M.StreamCompletions](p, msg) {
    const r = completionResult(p);
    if (r.error) { replyError(msg.id, r.code, r.error); return undefined; }
    notify(M.Progress, { token: msg.token || p.partialResultToken, value: r.result });
    return r.result;
  },
  [M.Feedback](p) { log('completion feedback', p.quality, p.description); return 1; },
  [M.Chat](p, msg) {
    if (!account) { replyError(msg.id, -32001, 'Not signed in'); return undefined; }
    streamChat(msg.id, p, msg.token || p.partialResultToken || p.messageId);
    return undefined;
  },
  [M.RateAssistant](p) { log('rating', p); return true; },
  [M.Raffle](p) { return { reply: 'No activity is running for ' + (p.activity || 'this message') + '.' }; },
  [M.SetCurrentChatModel](p) {
    const shipped = shippedConfig.models || [];
    const added = (p.configInfos || []).map(c => ({ id: c.modelId, name: c.name, type: 'chat', apiProvider: c.apiProvider, configurable: true, configured: !!c.apiKey }));
    settings.models = shipped.concat(added);
    return { models: settings.models };
  },
  [M.CodebaseRetrievals](p) {
    const kw = p.rephrasedKeywords || {};
    const q = [kw.rephrasedQuestion || ''].concat((kw.keywords || []).map(k => [k.keyword].concat(k.variations || []).join(' '))).join(' ');
    const refs = searchWorkspace(q, 8, p.workspaceUri ? [p.workspaceUri] : null);
    const promptContext = refs.map(r => `${r.metadata.fileName} lines ${r.metadata.startPos}-${r.metadata.endPos}:\n\`\`\`\n${r.chunk}\n\`\`\``).join('\n\n');
    return { promptContext, references: refs };
  },
  [M.KnowledgeBaseList]() {
    return { knowledgeBaseList: workspaceFolders.map(f => ({ id: f.uri, name: f.name, description: 'Files of ' + f.name, type: 'COMMON' })) };
  },
  [M.KnowledgeBaseRetrievals](p) {
    const maps = {};
    let items = [];
    for (const kb of p.knowledgeBases || []) {
      const hits = searchWorkspace(p.query || '', 5, [kb.id]);
      maps[kb.name] = hits;
      items = items.concat(hits);
    }
    return { items, maps };
  },
  [M.ImportsParse](p, msg) {
    const doc = docs.get(p.uri);
    if (!doc) { replyError(msg.id, -32600, 'Document [' + p.uri + '] is not opened yet.'); return undefined; }
    return { nodes: importsOf(doc, p.uri) };
  },
  [M.CodeReviewParseExtra](p, msg) {
    const chunks = [];
    for (const f of p.files || []) {
      const id = f.fileIdentity || f.filePath;
      const lines = (f.content || '').split('\n');
      const add = (s, text) => chunks.push({ filePath: f.filePath, fileIdentity: id + '#L' + s, content: text, languageId: f.language });
      const hunks = [];   // new-file side of each diff hunk: { start, lines }
      for (const l of (f.diff || '').split('\n')) {
        const h = /^@@ -\d+(?:,\d+)? \+(\d+)/.exec(l);
        if (h) hunks.push({ start: Math.max(0, Number(h[1]) - 1), lines: [] });
        else if (hunks.length && /^[+ ]/.test(l)) hunks[hunks.length - 1].lines.push(l.slice(1));
      }
      if (f.ranges && f.ranges.length) f.ranges.forEach(r => add(r.startLine || 0, lines.slice(r.startLine || 0, (r.endLine == null ? lines.length : r.endLine + 1)).join('\n')));
      else if (hunks.length) hunks.forEach(h => add(h.start, f.content ? lines.slice(h.start, h.start + h.lines.length).join('\n') : h.lines.join('\n')));
      else if (f.content) add(0, f.content);
    }
    askReferences(chunks, () => reply(msg.id, chunks));
    return undefined;
  },
  [M.UnitTestGetConfig](p, msg) {   // the generate_ut tool: its stand-in beside this file, served by the local web server
    const version = (/generate_ut version (\S+)/.exec(execFileSync(process.execPath, [UT_TOOL, '--v'], { encoding: 'utf8' })) || [])[1];
    log('unit-test config for platform "' + (p.platform || '') + '": generate_ut', version);
    webReady.then(() => reply(msg.id, { version, url: webUrl('/unit-test/generate_ut'), config_refresh_interval: 1800, time_window: 10,
      frameworks: 'gotest', default_framework: 'gotest', lang: 'go', default_lang: 'go' }));
    return undefined;
  },
};

log('started, pid', process.pid, 'args', process.argv.slice(2).join(' '));
