# Stand-in for the school server: python3 stubs/school_server.py stubs/messages.json stubs/files 8089
import json, sys
from functools import partial
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

data_file, files, port = sys.argv[1:]
messages = json.load(open(data_file))


class Handler(SimpleHTTPRequestHandler):
    def do_GET(self):
        (self.do_POST if self.path.startswith('/messages/') else super().do_GET)()

    # /messages/<id>/thread, or /reply with the field body
    def do_POST(self):
        message = next((m for m in messages if '/messages/%d/' % m['id'] in self.path), {'threadId': 0})
        if self.command == 'POST':
            body = parse_qs(self.rfile.read(int(self.headers['Content-Length'])).decode())['body'][0]
            messages.append(dict(message, id=max(m['id'] for m in messages) + 1, body=body, attachments=[],
                                 senderName=message['receiverName'], receiverName=message['senderName']))
        thread = [dict(m, attachments=[dict(a, url='http://%s/%s' % (self.headers['Host'], a['file'])) for a in m['attachments']])
                  for m in messages if m['threadId'] == message['threadId']]
        self.send_response(200)
        self.end_headers()
        self.wfile.write(json.dumps(thread[::-1]).encode())


server = ThreadingHTTPServer(('localhost', int(port)), partial(Handler, directory=files))
print('ready', flush=True)
server.serve_forever()
