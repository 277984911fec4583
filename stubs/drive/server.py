#!/usr/bin/env python3
"""Stand-in for Google Drive and Google's OAuth token endpoint, written for this project's sync.

Serves a local folder as "My Drive" over HTTPS on 127.0.0.1:443: POST /token hands out access
tokens, GET /drive/v3/files lists folders by name or children by parent, and
GET /drive/v3/files/<id>?alt=media sends a file's bytes. Started by ./start.
Usage: server.py <folder> <pem with key and certificate>
"""
import base64
import json
import mimetypes
import os
import re
import secrets
import ssl
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

ROOT = os.path.abspath(sys.argv[1])
FOLDER = "application/vnd.google-apps.folder"


def file_id(path):
    """The id is the URL-safe base64 of the path below ROOT; ROOT itself is "root"."""
    rel = os.path.relpath(path, ROOT)
    return "root" if rel == "." else base64.urlsafe_b64encode(rel.encode()).decode().rstrip("=")


def file_path(fid):
    if fid == "root":
        return ROOT
    return os.path.join(ROOT, base64.urlsafe_b64decode(fid + "=" * (-len(fid) % 4)).decode())


def entry(path):
    e = {"kind": "drive#file", "id": file_id(path), "name": os.path.basename(path)}
    if os.path.isdir(path):
        e["mimeType"] = FOLDER
    else:
        e["mimeType"] = mimetypes.guess_type(path)[0] or "application/octet-stream"
        # Drive sends sizes as strings; the client rejects a number.
        e["size"] = str(os.path.getsize(path))
    return e


class Handler(BaseHTTPRequestHandler):
    # Without it every reply waits for the client's delayed ACK.
    disable_nagle_algorithm = True

    def send_json(self, value, code=200):
        body = json.dumps(value).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=UTF-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        self.rfile.read(int(self.headers.get("Content-Length", 0)))
        if urlparse(self.path).path != "/token":
            return self.send_json({"error": "not found"}, 404)
        # Any code or refresh token is accepted: the person signing in is stood in for too.
        self.send_json({"access_token": secrets.token_urlsafe(24), "token_type": "Bearer", "expires_in": 3600})

    def do_GET(self):
        url = urlparse(self.path)
        params = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path == "/drive/v3/files":
            return self.list_files(params)
        if url.path.startswith("/drive/v3/files/") and params.get("alt") == "media":
            return self.send_media(file_path(url.path[len("/drive/v3/files/"):]))
        self.send_json({"error": "not found"}, 404)

    def list_files(self, params):
        q = params.get("q", "")
        by_name = re.fullmatch(r"name='(.*)' and mimeType='%s' and trashed=false" % FOLDER, q)
        in_parent = re.fullmatch(r"'(.*)' in parents and trashed=false", q)
        if by_name:
            found = [os.path.join(d, n) for d, dirs, _ in os.walk(ROOT) for n in dirs if n == by_name.group(1)]
        elif in_parent and os.path.isdir(file_path(in_parent.group(1))):
            parent = file_path(in_parent.group(1))
            found = [os.path.join(parent, n) for n in os.listdir(parent)]
        else:
            return self.send_json({"error": {"code": 404, "message": "File not found"}}, 404)
        found.sort()
        start, size = int(params.get("pageToken") or 0), int(params.get("pageSize") or 100)
        reply = {"kind": "drive#fileList", "files": [entry(p) for p in found[start:start + size]]}
        if start + size < len(found):
            reply["nextPageToken"] = str(start + size)
        self.send_json(reply)

    def send_media(self, path):
        if not os.path.isfile(path):
            return self.send_json({"error": {"code": 404, "message": "File not found"}}, 404)
        total = os.path.getsize(path)
        first, last = 0, total - 1
        asked = re.fullmatch(r"bytes=(\d+)-(\d*)", self.headers.get("Range", ""))
        if asked:
            first = int(asked.group(1))
            last = min(int(asked.group(2) or last), total - 1)
            self.send_response(206)
            self.send_header("Content-Range", "bytes %d-%d/%d" % (first, last, total))
        else:
            self.send_response(200)
        self.send_header("Content-Type", "application/octet-stream")
        length = max(last - first + 1, 0)
        self.send_header("Content-Length", str(length))
        self.end_headers()
        with open(path, "rb") as f:
            f.seek(first)
            self.wfile.write(f.read(length))


if __name__ == "__main__":
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(sys.argv[2])
    server = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    server.serve_forever()
