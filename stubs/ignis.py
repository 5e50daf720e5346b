#!/usr/bin/env python3
"""Stand-in for the Ignis cloud backend, for running the RAM Connector on a machine without it.

Serves on loopback what the connector calls (shared/contracts.md section 2), for the tenants of
a small data file (token -> tenant). Every call must carry a known token in Authorization, else
401. Unknown paths answer 404. Saved test results are checked for their required fields and kept
as files in <store>/results/.

It is also the migration service: a tenant (with "migration": true in the data file) creates a
migration, uploads its equipment and task results in batches and reads their states; equipment
reported once as UPLOADED is MIGRATED at the next read, and a migration whose every item arrived
is COMPLETED_WITH_SUCCESS. What arrived is kept as files in <store>/migrations/, and the state of
the migrations in <store>/migrations.json, so that an unfinished one is still there after a restart.

It is also the update server: GET /public/ram-connector-setup.exe (no token, as the real download)
answers a small file it generates with the version of the data file in it; not a real installer.

Calls under /stub/ need no token and steer the stand-in: POST /stub/faults with
{"path": "<part of a path>", "status": 503, "times": 1} makes the next calls whose path contains
that part answer with that status; POST /stub/reset forgets all migrations and faults.

    ignis.py --port 18080 --data stubs/ignis-data.json --store run/ignis
"""
import argparse
import json
import os
import threading
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

LOGS_INFO = "/device-connection/api/v1/device/external/ram-connector/logs-info"
TASK_DOCUMENTATION = "/task-documentation/api/%s/task-documentation/external/ram-connector/%s"
PING = TASK_DOCUMENTATION % ("v1", "ping")
SAVE_V2 = TASK_DOCUMENTATION % ("v2", "automatic-test")
SAVE_V3 = TASK_DOCUMENTATION % ("v3", "automatic-test")
REQUIRED_V2 = ("resultId", "taskData", "taskValues", "identification", "dateTime", "equipmentType",
               "equipmentModel", "equipmentCategory", "testerName", "testProcedure", "testType",
               "operationalStatus", "locationPath")
REQUIRED_V3 = ("resultId", "taskData", "taskValues", "dateTime", "testerName", "testProcedure", "testType",
               "equipmentData")
REQUIRED_V3_EQUIPMENT = ("identification", "equipmentType", "equipmentModel", "equipmentCategory",
                         "operationalStatus", "locationPath")
MIGRATIONS = "/protector-migration/api/v1/migrations"
SETUP = "/public/ram-connector-setup.exe"
ENDED = ("COMPLETED_WITH_SUCCESS", "COMPLETED_WITH_ERROR", "CANCELED")


class Backend:
    def __init__(self, data_file, store):
        with open(data_file, encoding="utf-8") as f:
            data = json.load(f)
        self.tenants = data["tenants"]
        self.update_version = data["updateVersion"]
        self.store = store
        self.lock = threading.Lock()
        self.faults = []
        self.saved = 0
        self.state_file = os.path.join(store, "migrations.json")
        self.migrations = {}
        if os.path.exists(self.state_file):
            with open(self.state_file, encoding="utf-8") as f:
                self.migrations = json.load(f)

    def remember(self):
        os.makedirs(self.store, exist_ok=True)
        with open(self.state_file, "w", encoding="utf-8") as f:
            json.dump(self.migrations, f, indent=2)

    def fault(self, path):
        """The status a steered fault gives this path, or None."""
        with self.lock:
            for fault in self.faults:
                if fault["path"] in path and fault["times"] > 0:
                    fault["times"] -= 1
                    return fault["status"]
        return None

    def migration_of(self, tenant, migration_id):
        migration = self.migrations.get(migration_id)
        return migration if migration and migration["tenant"] == tenant["tenantIdentifier"] else None

    def write(self, migration, kind, item_id, text):
        folder = os.path.join(self.store, "migrations", migration["tenant"], migration["migrationId"], kind)
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, "%s.json" % item_id), "w", encoding="utf-8") as f:
            f.write(text)

    def keep(self, kind, tenant, body):
        with self.lock:
            self.saved += 1
            name = "%03d-%s-%s.json" % (self.saved, kind, body.get("resultId"))
        folder = os.path.join(self.store, "results", tenant["tenantIdentifier"])
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, name), "w", encoding="utf-8") as f:
            json.dump(body, f, indent=2)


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

    def body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return json.loads(self.rfile.read(length) or b"null")

    def missing(self, body, fields):
        return [field for field in fields if not isinstance(body, dict) or body.get(field) in (None, "")]

    def save(self, tenant, kind, body, required):
        missing = self.missing(body, required)
        if kind == "v3" and not missing and not body["equipmentData"]:
            missing = ["equipmentData"]
        if kind == "v3" and not missing:
            missing = [field for item in body["equipmentData"] for field in self.missing(item, REQUIRED_V3_EQUIPMENT)]
        if missing:
            return self.error(400, 400, "Missing fields: " + ", ".join(missing))
        self.backend.keep(kind, tenant, body)
        self.answer(201)

    def route(self):
        backend = self.backend
        if self.path.startswith("/stub/"):
            return self.steer()
        if self.command == "GET" and self.path == SETUP:
            return self.serve_setup()
        tenant = self.tenant()
        if tenant is None:
            return self.error(401, 401, "Unknown token.")
        status = backend.fault(self.path)
        if status:
            return self.error(status, status, "Fault steered for " + self.path)
        if self.command == "GET" and self.path == LOGS_INFO:
            return self.answer(200, {"tenantIdentifier": tenant["tenantIdentifier"]})
        if self.command == "HEAD" and self.path == PING:
            return self.answer(200)
        if self.command == "POST" and self.path == SAVE_V2:
            return self.save(tenant, "v2", self.body(), REQUIRED_V2)
        if self.command == "POST" and self.path == SAVE_V3:
            return self.save(tenant, "v3", self.body(), REQUIRED_V3)
        if self.path.startswith(MIGRATIONS):
            return self.migrate(tenant, self.path[len(MIGRATIONS):].strip("/").split("/"))
        self.error(404, 404, "No such resource: %s %s" % (self.command, self.path))

    def migrate(self, tenant, parts):
        backend = self.backend
        with backend.lock:
            own = [m for m in backend.migrations.values() if m["tenant"] == tenant["tenantIdentifier"]]
            if parts == [""] and self.command == "GET":
                return self.answer(200, [{"migrationId": m["migrationId"], "state": m["state"]} for m in own])
            if parts == [""] and self.command == "POST":
                if not tenant.get("migration"):
                    return self.error(403, 403, "The migration feature is not enabled for this tenant.")
                if any(m["state"] not in ENDED for m in own):
                    return self.error(400, 15004, "A migration is already running.")
                if any(m["state"] == "COMPLETED_WITH_SUCCESS" for m in own):
                    return self.error(400, 15006, "The migration was already completed.")
                migration_id = str(uuid.uuid4())
                backend.migrations[migration_id] = {"migrationId": migration_id, "tenant": tenant["tenantIdentifier"],
                                                    "state": "NOT_STARTED", "equipment": {}, "taskResults": {},
                                                    "totalEquipment": None, "totalTaskResults": None}
                backend.remember()
                base = "http://%s:%d" % self.server.server_address
                return self.answer(201, headers={"Location": "%s%s/%s" % (base, MIGRATIONS, migration_id)})
            migration = backend.migration_of(tenant, parts[0])
            if migration is None or len(parts) != 2:
                return self.error(404, 404, "No such migration: " + "/".join(parts))
            return self.migration_item(migration, parts[1])

    def migration_item(self, migration, item):
        backend = self.backend
        if self.command == "POST" and item in ("equipment-batch", "task-results-batch"):
            equipment = item == "equipment-batch"
            body = self.body()
            total = body.get("totalEquipment" if equipment else "totalTaskResults")
            if total is None or not isinstance(body.get("batch"), list):
                return self.error(400, 400, "A batch needs its total and a list.")
            store = migration["equipment" if equipment else "taskResults"]
            for text in body["batch"]:
                item_id = str(json.loads(text)["id"])
                store[item_id] = "UPLOADED" if equipment else "MIGRATED"
                backend.write(migration, "equipment" if equipment else "task-results", item_id, text)
            migration["totalEquipment" if equipment else "totalTaskResults"] = total
            migration["state"] = "MIGRATING_EQUIPMENT" if equipment else "MIGRATING_TASK_RESULTS"
            if (migration["totalTaskResults"] is not None and len(migration["taskResults"]) >= migration["totalTaskResults"]
                    and len(migration["equipment"]) >= (migration["totalEquipment"] or 0)):
                migration["state"] = "COMPLETED_WITH_SUCCESS"
            backend.remember()
            return self.answer(201, {"migrationId": migration["migrationId"]} if equipment else None)
        if self.command == "GET" and item == "equipment":
            states = [{"equipmentId": k, "state": v} for k, v in migration["equipment"].items()]
            migration["equipment"] = {k: "MIGRATED" for k in migration["equipment"]}
            backend.remember()
            return self.answer(200, states)
        if self.command == "GET" and item == "task-results":
            return self.answer(200, [{"taskId": k, "state": v} for k, v in migration["taskResults"].items()])
        self.error(404, 404, "No such resource: %s %s" % (self.command, self.path))

    def serve_setup(self):
        data = ("RAM Connector setup stand-in, version %s, not an installer\n" % self.backend.update_version).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/octet-stream")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def steer(self):
        if self.command == "POST" and self.path == "/stub/faults":
            fault = self.body()
            with self.backend.lock:
                self.backend.faults.append(fault)
            return self.answer(200)
        if self.command == "POST" and self.path == "/stub/reset":
            with self.backend.lock:
                self.backend.faults.clear()
                self.backend.migrations.clear()
                self.backend.remember()
            return self.answer(200)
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
