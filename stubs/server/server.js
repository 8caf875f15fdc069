// Stand-in for the Talk Rooms chat server (the real one cannot be had here): a small socket.io 4
// server that answers the app's events from its own state, listening on this machine only.
// Control route for runs and tests (plays the operator), on the same port:
//   POST /control/<banner-message|warning-message|popup-page|stop-connection>  body: JSON array of
//        the event's arguments, sent to every connected client
//   POST /control/drop   the server drops every client
const http = require('http');
const crypto = require('crypto');
const { Server } = require('socket.io');

// ---- settings ----
const settings = {
  host: process.env.HOST || '127.0.0.1',
  port: Number(process.env.PORT || 3020),
  user: 'TalkRoom',
  pass: 'YOUR_SERVER_PASSWORD',
  rooms: ['Lobby', 'Music', 'Sports'],
  countries: ['USA', 'UK', 'India'],
  defaultCountry: 'UK',
  pttMaxSeconds: 10,
  pttWaitSeconds: 10,
  pttCooldownSeconds: 5,
  menuPressLimit: 8,
  sampleRate: 11025,
  version: '1.0',
  // The base64 RSA public key that the app checks store purchases with. This server never signs
  // a purchase: without BILLING_PUBLIC_KEY it sends a new key whose private half is thrown away.
  billingPublicKey: process.env.BILLING_PUBLIC_KEY || crypto.generateKeyPairSync('rsa', { modulusLength: 2048 })
    .publicKey.export({ type: 'spki', format: 'der' }).toString('base64'),
};
const controlEvents = ['banner-message', 'warning-message', 'popup-page', 'stop-connection'];

// The key is sent rotated: its last 70 characters first
function rotatedKey(key) {
  return key.slice(key.length - 70) + key.slice(0, key.length - 70);
}

const httpServer = http.createServer((req, res) => {
  const match = /^\/control\/([a-z-]+)$/.exec(req.url);
  if (req.method !== 'POST' || !match) {
    res.writeHead(404).end();
    return;
  }
  let body = '';
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    const event = match[1];
    if (event === 'drop') {
      io.disconnectSockets(true);
    } else if (controlEvents.includes(event)) {
      let args;
      try { args = JSON.parse(body || '[]'); } catch (e) { args = null; }
      if (!Array.isArray(args)) {
        res.writeHead(400).end('body must be a JSON array\n');
        return;
      }
      io.emit(event, ...args);
    } else {
      res.writeHead(404).end();
      return;
    }
    res.writeHead(200).end('ok\n');
  });
});

const io = new Server(httpServer, { maxHttpBufferSize: 1e7 });

function roomKey(country, room) {
  return country + '/' + room;
}

function onlineUsers(key) {
  const members = io.sockets.adapter.rooms.get(key);
  return members ? members.size : 0;
}

function leaveRoom(socket) {
  const current = socket.data.room;
  if (!current) return;
  socket.leave(current.key);
  socket.data.room = null;
  io.to(current.key).emit('number-of-online-users', current.name, onlineUsers(current.key));
}

io.on('connection', (socket) => {
  socket.data.authenticated = false;
  // Every event but authentication needs an authenticated client
  const on = (event, handler) => socket.on(event, (...args) => {
    if (socket.data.authenticated) handler(...args);
  });

  socket.on('authentication', (data) => {
    if (data && data.user === settings.user && data.pass === settings.pass) {
      socket.data.authenticated = true;
      socket.emit('authenticated');
    }
  });

  on('user-connect-request', (deviceId, appVersion, userName, deviceType, model, appCode, sdk, appName,
    installer, protocol, signature, packageName, premium) => {
    socket.data.deviceId = deviceId;
    socket.data.userName = userName;
    socket.data.premium = premium === true;
    socket.emit('server-connected', settings.pttMaxSeconds, settings.pttWaitSeconds, settings.pttCooldownSeconds,
      settings.menuPressLimit, settings.sampleRate, settings.version, settings.defaultCountry,
      settings.rooms, settings.countries, rotatedKey(settings.billingPublicKey));
  });

  on('rooms-list-request', () => {
    socket.emit('rooms-list', settings.rooms, settings.countries);
  });

  on('join-room-request', (deviceId, userName, room, country, roomId) => {
    leaveRoom(socket);
    const index = settings.rooms.indexOf(room);
    const allowTalk = index >= 0 && settings.countries.includes(country);
    if (allowTalk) {
      const key = roomKey(country, room);
      socket.join(key);
      socket.data.room = { key, name: room, country };
    }
    socket.emit('join-room-response', userName, index + 1, allowTalk);
    if (allowTalk) {
      io.to(socket.data.room.key).emit('number-of-online-users', room, onlineUsers(socket.data.room.key));
    }
  });

  on('broadcase-message-to-room', (deviceId, userName, text) => {
    const room = socket.data.room;
    if (room) socket.to(room.key).emit('broadcase-message-to-room', deviceId, text, room.name, room.country);
  });

  on('ptt-audio', (deviceId, pcm) => {
    const room = socket.data.room;
    if (room && Buffer.isBuffer(pcm)) socket.to(room.key).emit('ptt-audio', deviceId, room.name, pcm, true);
  });

  socket.on('disconnect', () => leaveRoom(socket));
});

httpServer.listen(settings.port, settings.host, () => {
  console.log(`chat server stand-in listening on http://${settings.host}:${settings.port}/`);
});
