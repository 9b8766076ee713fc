"""Stand-in for the school app's back end: serves the threads of the data file (newest first), stores replies,
serves the files. Run: python3 stubs/school_server.py stubs/messages.json stubs/files 8089"""
import json, sys
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

data_file, files, port = sys.argv[1:]
messages = json.load(open(data_file))


class Handler(SimpleHTTPRequestHandler):
    def __init__(self, *args):
        super().__init__(*args, directory=files)

    def do_GET(self):
        if self.path.startswith('/files/'):
            self.path = self.path[6:]
            return super().do_GET()
        self.do_POST()

    def do_POST(self):
        _, kind, id, action = (self.path.split('/') + ['', ''])[:4]
        message = next((m for m in messages if kind == 'messages' and str(m['id']) == id), None)
        if not message or action != {'GET': 'thread', 'POST': 'reply'}[self.command]:
            return self.send_error(404)
        if action == 'reply':
            form = parse_qs(self.rfile.read(int(self.headers['Content-Length'])).decode())
            messages.append(dict(message, id=max(m['id'] for m in messages) + 1, body=form['body'][0], attachments=[],
                                 senderName=message['receiverName'], receiverName=message['senderName']))
        files_url = 'http://%s/files/' % self.headers['Host']
        thread = sorted((m for m in messages if m['threadId'] == message['threadId']), key=lambda m: -m['id'])
        self.send_response(200)
        self.end_headers()
        self.wfile.write(json.dumps([dict(m, attachments=[dict(a, url=files_url + a['file']) for a in m['attachments']])
                                     for m in thread]).encode())


server = ThreadingHTTPServer(('localhost', int(port)), Handler)
print('ready', flush=True)
server.serve_forever()
