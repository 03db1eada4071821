// Local Parse Server for the app's runs, plus a small ICY test stream, on localhost only.
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

process.chdir(__dirname);
const app = express();

// GET /stream/NAME: endless silent "audio"; with Icy-MetaData: 1 a StreamTitle block every 8000 bytes.
// GET /stream/NAME.m3u: a playlist naming that stream.
app.get('/stream/:name', (req, res) => {
  const name = req.params.name;
  if (name.endsWith('.m3u')) {
    res.type('audio/x-mpegurl').send('#EXTM3U\nhttp://localhost:1337/stream/' + name.slice(0, -4) + '\n');
    return;
  }
  const icy = req.get('Icy-MetaData') === '1';
  res.writeHead(200, Object.assign({ 'Content-Type': 'audio/mpeg', 'icy-name': name }, icy ? { 'icy-metaint': '8000' } : {}));
  let block = 0;
  const send = () => {
    res.write(Buffer.alloc(8000));
    if (icy) {
      const meta = Buffer.from("StreamTitle='Artist-Song " + (Math.floor(block / 4) + 1) + "';");
      const len = Math.ceil(meta.length / 16);
      res.write(Buffer.concat([Buffer.from([len]), meta, Buffer.alloc(len * 16 - meta.length)]));
    }
    block++;
  };
  send();
  const timer = setInterval(send, 500);
  res.on('close', () => clearInterval(timer));
});

const server = new ParseServer({
  databaseURI: 'postgres://postgres@127.0.0.1:5433/postgres',
  appId: 'YOUR_APPLICATION_ID',
  clientKey: 'YOUR_CLIENT_KEY',
  masterKey: 'MASTER_KEY',
  masterKeyIps: ['127.0.0.1', '::1'],
  serverURL: 'http://localhost:1337/parse',
  filesAdapter: new FSFilesAdapter(),
});

server.start().then(() => {
  app.use('/parse', server.app);
  app.listen(1337, '127.0.0.1', () => console.log('Parse Server on http://localhost:1337/parse'));
});
