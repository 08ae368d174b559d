#!/usr/bin/env python3
"""Stand-in for the video catalogue server that VideoSyncAdapter fetches with VideoAPI.getAll.

Serves this folder on this machine (localhost, port 8080, the default of R.string.catalogue_url):
  /1574bddb75c78a6fd2251d61e2993b5146201319  catalogue.json, the list of VideoMetadata (VideoAPI's path)
  /closeup.mp4, /closeup.jpg                 the stream and the thumbnail its entry points at
Start it with: python3 stubs/catalogue/serve.py
"""
import functools
import http.server
import os

CATALOGUE_PATH = "/1574bddb75c78a6fd2251d61e2993b5146201319"


class Handler(http.server.SimpleHTTPRequestHandler):
    def translate_path(self, path):
        if path.split("?")[0] == CATALOGUE_PATH:
            path = "/catalogue.json"
        return super().translate_path(path)


if __name__ == "__main__":
    here = os.path.dirname(os.path.abspath(__file__))
    server = http.server.ThreadingHTTPServer(("localhost", 8080), functools.partial(Handler, directory=here))
    print("catalogue stand-in on http://localhost:8080" + CATALOGUE_PATH)
    server.serve_forever()
