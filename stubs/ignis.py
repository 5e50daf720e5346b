#!/usr/bin/env python3
"""Stand-in for the Ignis cloud backend, for running the RAM Connector on a machine without it.

Serves on loopback what the connector calls (shared/contracts.md section 2), for the tenants of
a small data file (token -> tenant). Every call must carry a known token in Authorization, else
401. Unknown paths answer 404.

    ignis.py --port 18080 --data stubs/ignis-data.json --store run/ignis
"""
import argparse
import json
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

LOGS_INFO = "/device-connection/api/v1/device/external/ram-connector/logs-info"


class Backend:
    def __init__(self, data_file, store):
        with open(data_file, encoding="utf-8") as f:
            self.tenants = json.load(f)["tenants"]
        self.store = store
        self.lock = threading.Lock()


class Handler(BaseHTTPRequestHandler):
    backend = None

    def log_message(self, fmt, *args):
        print("ignis: " + fmt % args, flush=True)

    def answer(self, status, body=None, headers=None):
        data = b"" if body is None else json.dumps(body).encode()
        self.send_response(status)
        for name, value in (headers or {}).items():
            self.send_header(name, value)
        if body is not None:
            self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def error(self, status, code, message):
        self.answer(status, {"localDateTime": "2024-01-01T10:00:00.000+0000", "code": code,
                             "httpCode": status, "debugMessage": message})

    def tenant(self):
        return self.backend.tenants.get(self.headers.get("Authorization", ""))

    def route(self):
        tenant = self.tenant()
        if tenant is None:
            return self.error(401, 401, "Unknown token.")
        if self.command == "GET" and self.path == LOGS_INFO:
            return self.answer(200, {"tenantIdentifier": tenant["tenantIdentifier"]})
        self.error(404, 404, "No such resource: %s %s" % (self.command, self.path))

    do_GET = do_POST = do_HEAD = do_PUT = route


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=18080)
    parser.add_argument("--data", required=True)
    parser.add_argument("--store", required=True)
    args = parser.parse_args()
    Handler.backend = Backend(args.data, args.store)
    ThreadingHTTPServer(("127.0.0.1", args.port), Handler).serve_forever()


if __name__ == "__main__":
    main()
