#!/usr/bin/env python3
"""Stand-in for the app's shipping REST service, which cannot be had here.

Serves, under /api/, the five endpoints that the app's network/ interfaces call, in the shapes of
its models/, each reply wrapped as {code, message, data} with code 200 on success. Answers are
computed from the request and data.json beside this file; uploaded files are kept in memory for
as long as the server runs (and served back at their fileUrl).

Usage: python3 stubs/server.py [--port 8765]   (listens on 127.0.0.1 only)
"""
import argparse
import datetime
import email.parser
import email.policy
import json
import threading
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path

DATA = json.loads((Path(__file__).parent / "data.json").read_text())
SUCCESS, PARSE_FORM_ERROR, FORM_FIELDS_NEEDED_ERROR, ITEM_NOT_FOUND_ERROR = 200, 1, 2, 3
DELAYED = 3

files = []  # FileInfoModel of each kept file, oldest first
contents = {}  # file uuid -> (name, bytes)
lock = threading.Lock()


def find(items, key, value):
    return next((item for item in items if value is not None and item[key] == value), None)


def track(codes):
    """One BatchModel for each known code, its package (receiver and confirmer joined) inside."""
    result = []
    for code in dict.fromkeys(codes):
        for batch in DATA["batches"]:
            package = find(batch["packages"], "trackingCode", code)
            if package:
                details = dict(package, batchUuid=batch["uuid"],
                               receiverDetails=find(DATA["customers"], "uuid", package.get("receiverUuid")),
                               confirmerDetails=find(DATA["users"], "uuid", package.get("confirmerUuid")))
                answer = {key: value for key, value in batch.items() if key != "packages"}
                result.append(dict(answer, isDelayed=batch["status"] == DELAYED, packageDetails=details))
    return result


class Handler(BaseHTTPRequestHandler):
    def answer(self, data, code=SUCCESS, message="success", http_status=200):
        body = json.dumps({"code": code, "message": message, "data": data}).encode()
        self.send_response(http_status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def not_found(self):
        self.answer(None, ITEM_NOT_FOUND_ERROR, "not found", 404)

    def body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def do_GET(self):
        if self.path == "/api/about-us":
            self.answer({"id": 1, "aboutUs": DATA["aboutUs"]})
        elif self.path == "/api/contact-us":
            self.answer(DATA["offices"])
        elif self.path == "/api/admin/retrieve-files":
            with lock:
                kept = list(files)
            self.answer({"pageNum": 1, "totalPages": 1, "itemsPerPage": len(kept),
                         "hasNextPage": False, "hasPreviousPage": False, "result": kept})
        elif self.path.startswith("/api/files/") and self.path[len("/api/files/"):] in contents:
            name, content = contents[self.path[len("/api/files/"):]]
            self.send_response(200)
            self.send_header("Content-Disposition", f'attachment; filename="{name}"')
            self.send_header("Content-Length", str(len(content)))
            self.end_headers()
            self.wfile.write(content)
        else:
            self.not_found()

    def do_POST(self):
        if self.path == "/api/track-packages":
            try:
                codes = json.loads(self.body())["trackingCodes"]
            except (ValueError, KeyError, TypeError):
                return self.answer(None, PARSE_FORM_ERROR, "trackingCodes is needed", 400)
            self.answer(track(codes))
        elif self.path == "/api/upload-file":
            self.upload()
        else:
            self.not_found()

    def upload(self):
        head = f"Content-Type: {self.headers.get('Content-Type', '')}\r\n\r\n".encode()
        message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(head + self.body())
        parts = message.iter_parts() if message.is_multipart() else []
        part = next((p for p in parts if p.get_param("name", header="content-disposition") == "fileLangu"), None)
        if part is None:
            return self.answer(None, FORM_FIELDS_NEEDED_ERROR, "fileLangu is needed", 400)
        with lock:
            info = {"id": len(files) + 1, "uuid": str(uuid.uuid4()), "fileName": part.get_filename(),
                    "createdAt": datetime.datetime.now(datetime.timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")}
            info["fileUrl"] = f"http://{self.headers.get('Host')}/api/files/{info['uuid']}"
            files.append(info)
            contents[info["uuid"]] = (info["fileName"], part.get_payload(decode=True))
        self.answer(info)


if __name__ == "__main__":
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8765)
    port = parser.parse_args().port
    print(f"shipping service stand-in on http://127.0.0.1:{port}/api/", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
