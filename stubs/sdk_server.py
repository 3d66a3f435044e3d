#!/usr/bin/env python3
"""A plain stand-in for the SDK's server, on 127.0.0.1, for the example run; not the real server.

GET  /apis/b2b-pg/v1/sdk/config        answers {"code":"SUCCESS","data":{"sdkStartupConfig": <config file>}}
POST /apis/b2b-pg/checkout/v2/sdk/pay  answers with the path and the body it was sent
POST /apis/b2b-pg/payments/v2/sdk/pay  the same
POST /apis/b2b-pg/v1/sdk/events        prints each event

Usage: python3 stubs/sdk_server.py CONFIG_JSON [PORT]
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

CONFIG_PATH = "/apis/b2b-pg/v1/sdk/config"
EVENTS_PATH = "/apis/b2b-pg/v1/sdk/events"
PAY_PATHS = ("/apis/b2b-pg/checkout/v2/sdk/pay", "/apis/b2b-pg/payments/v2/sdk/pay")


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        if self.path != CONFIG_PATH:
            return self.answer(404, {"error": "no such path"})
        with open(sys.argv[1]) as config_file:
            config = json.load(config_file)
        self.answer(200, {"code": "SUCCESS", "data": {"sdkStartupConfig": config}})

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        if self.path == EVENTS_PATH:
            print("server got event", body, flush=True)
            self.answer(200, {})
        elif self.path in PAY_PATHS:
            self.answer(200, {"path": self.path, "received": json.loads(body)})
        else:
            self.answer(404, {"error": "no such path"})

    def answer(self, code, payload):
        data = json.dumps(payload).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[2]) if len(sys.argv) > 2 else 8787
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
