"""Stand-in for the school app's back end, a small working server on this machine:
GET /messages/<id>/thread answers that message's thread from the data file, newest first;
POST /messages/<id>/reply stores the reply (form field body) in the thread, for the next load;
GET /files/<name> serves the attachment and video files.
Run: python3 stubs/school_server.py stubs/messages.json stubs/files 8089"""
import json, sys, time
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

data_file, files, port = sys.argv[1:]
messages = json.load(open(data_file))


class Handler(SimpleHTTPRequestHandler):
    def __init__(self, *args):
        super().__init__(*args, directory=files)

    def answer(self, action):
        _, kind, id, *rest = self.path.split('/') + ['']
        message = next((m for m in messages if [kind, str(m['id']), rest[0]] == ['messages', id, action]), None)
        if not message:
            return self.send_error(404)
        if action == 'reply':
            form = parse_qs(self.rfile.read(int(self.headers['Content-Length'])).decode())
            messages.append(dict(message, id=max(m['id'] for m in messages) + 1, body=form['body'][0], senderName=message['receiverName'],
                                 receiverName=message['senderName'], date=time.strftime('%Y-%m-%d %H:%M'), attachments=[]))
        thread = sorted((m for m in messages if m['threadId'] == message['threadId']), key=lambda m: -m['id'])
        url = 'http://%s/files/' % self.headers['Host']
        body = json.dumps([dict(m, attachments=[dict(a, url=url + a['file']) for a in m['attachments']]) for m in thread])
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.end_headers()
        self.wfile.write(body.encode())

    def do_GET(self):
        if self.path.startswith('/files/'):
            self.path = self.path[6:]
            return super().do_GET()
        self.answer('thread')

    def do_POST(self):
        self.answer('reply')


ThreadingHTTPServer(('localhost', int(port)), Handler).serve_forever()
