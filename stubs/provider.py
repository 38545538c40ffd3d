#!/usr/bin/env python3
"""STAND-IN for the IPTV provider's player API and for the brand endpoint.

This is a small fake server for local runs and tests only. It is not the real
provider: all channels, movies, series and EPG data come from a JSON data file
(stubs/provider_data.json by default) and no real video is served.

Usage:
    python3 stubs/provider.py [--port 18080] [--host 127.0.0.1] [--data stubs/provider_data.json]

Endpoints:
    GET /player_api.php?username=U&password=P[&action=A][&category_id=C]
                       [&stream_id=S][&series_id=X][&limit=N]
    GET|HEAD /live/U/P/<stream_id>[.ts|.m3u8]
    GET|HEAD /movie/U/P/<stream_id>.<ext>
    GET|HEAD /series/U/P/<episode_id>.<ext>
    GET /brand.json
Anything else answers 404.
"""
import argparse
import base64
import datetime
import errno
import json
import os
import struct
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DEFAULT_DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "provider_data.json")

# Placeholder bodies: two MPEG-TS null packets for live, and for movies and episodes 60 s of
# silent 8 kHz 8-bit mono WAV, so a player learns a duration and can seek.
TS_BODY = (b"\x47\x1f\xff\x10" + b"\xff" * 184) * 2
_PCM = b"\x80" * (8000 * 60)
VOD_BODY = (b"RIFF" + struct.pack("<I", 36 + len(_PCM)) + b"WAVEfmt "
            + struct.pack("<IHHIIHH", 16, 1, 1, 8000, 8000, 1, 8) + b"data" + struct.pack("<I", len(_PCM)) + _PCM)


def b64(text):
    return base64.b64encode(text.encode("utf-8")).decode("ascii")


def fmt_time(ts):
    return datetime.datetime.fromtimestamp(ts, datetime.timezone.utc).strftime("%Y-%m-%d %H:%M:%S")


class Data:
    """The parsed data file plus a few lookup tables."""

    def __init__(self, path):
        with open(path, encoding="utf-8") as f:
            d = json.load(f)
        self.creds = d["credentials"]
        self.brand = d["brand"]
        self.live, self.vod, self.series = d["live"], d["vod"], d["series"]
        self.live_by_id = {s["stream_id"]: s for s in self.live["streams"]}
        self.vod_by_id = {s["stream_id"]: s for s in self.vod["streams"]}
        self.series_by_id = {s["series_id"]: s for s in self.series["series"]}
        self.episodes = {}
        for s in self.series["series"]:
            for season in s["seasons"]:
                for ep in season["episodes"]:
                    self.episodes[str(ep["id"])] = ep

    def auth_ok(self, user, password):
        return user == self.creds["username"] and password == self.creds["password"]


def categories(section):
    return [{"category_id": str(c["category_id"]), "category_name": c["category_name"], "parent_id": 0}
            for c in section["categories"]]


def live_item(s):
    return {"num": s["num"], "name": s["name"], "stream_type": "live", "stream_id": s["stream_id"],
            "stream_icon": s.get("stream_icon", ""), "epg_channel_id": s["epg_channel_id"],
            "added": str(s["added"]), "category_id": str(s["category_id"]), "tv_archive": 0,
            "direct_source": ""}


def vod_item(s):
    item = {"num": s["num"], "name": s["name"], "stream_type": "movie", "stream_id": s["stream_id"],
            "stream_icon": s.get("stream_icon", ""), "rating": s.get("rating", ""),
            "added": str(s["added"]), "category_id": str(s["category_id"]),
            "container_extension": s.get("container_extension", "mp4")}
    for key in ("tmdb", "plot", "cast", "director", "genre", "releaseDate"):
        item[key] = s.get(key, "")
    return item


def series_item(s):
    item = {"num": s["num"], "name": s["name"], "series_id": s["series_id"], "cover": s.get("cover", "")}
    for key in ("plot", "cast", "director", "genre", "releaseDate"):
        item[key] = s.get(key, "")
    item.update({"last_modified": str(s["added"]), "rating": s.get("rating", ""),
                 "category_id": str(s["category_id"]), "tmdb": s.get("tmdb", "")})
    return item


def filtered(items, category_id, make):
    if category_id is not None:
        items = [i for i in items if str(i["category_id"]) == category_id]
    return [make(i) for i in items]


def short_epg(data, stream_id, limit, now=None):
    """Programmes repeat back-to-back from today's UTC midnight; return the one
    on air now followed by the next ones, `limit` listings in total."""
    try:
        channel = data.live_by_id.get(int(stream_id))
    except (TypeError, ValueError):
        channel = None
    if not channel or not channel.get("epg"):
        return {"epg_listings": []}
    now = int(time.time() if now is None else now)
    midnight = now - now % 86400
    progs = channel["epg"]
    cycle = sum(int(p["duration"]) * 60 for p in progs)
    start = midnight + (now - midnight) // cycle * cycle
    i = 0
    while start + int(progs[i]["duration"]) * 60 <= now:
        start += int(progs[i]["duration"]) * 60
        i = (i + 1) % len(progs)
    listings = []
    for _ in range(limit):
        p = progs[i]
        stop = start + int(p["duration"]) * 60
        listings.append({
            "id": "%d%d" % (channel["stream_id"], start), "epg_id": str(channel["stream_id"]),
            "title": b64(p["title"]), "lang": "es", "start": fmt_time(start), "end": fmt_time(stop),
            "description": b64(p.get("description", "")), "channel_id": channel["epg_channel_id"],
            "start_timestamp": str(start), "stop_timestamp": str(stop)})
        start, i = stop, (i + 1) % len(progs)
    return {"epg_listings": listings}


def series_info(data, series_id):
    try:
        s = data.series_by_id.get(int(series_id))
    except (TypeError, ValueError):
        s = None
    if not s:
        return {"seasons": [], "info": {}, "episodes": {}}
    seasons, episodes = [], {}
    for season in s["seasons"]:
        n = season["season_number"]
        seasons.append({"season_number": n, "name": season.get("name", "Temporada %d" % n),
                        "episode_count": len(season["episodes"]), "cover": season.get("cover", "")})
        episodes[str(n)] = []
        for ep in season["episodes"]:
            secs = int(ep.get("duration_secs", 0))
            episodes[str(n)].append({
                "id": str(ep["id"]), "episode_num": ep["episode_num"], "title": ep["title"],
                "container_extension": ep.get("container_extension", "mp4"), "season": n,
                "info": {"plot": ep.get("plot", ""), "duration_secs": secs,
                         "duration": "%02d:%02d:%02d" % (secs // 3600, secs % 3600 // 60, secs % 60),
                         "movie_image": ep.get("movie_image", "")}})
    info = {k: s.get(k, "") for k in ("name", "plot", "cast", "director", "genre", "releaseDate")}
    info["cover"] = s.get("cover", "")
    return {"seasons": seasons, "info": info, "episodes": episodes}


class Handler(BaseHTTPRequestHandler):
    server_version = "ProviderStub/1.0"
    data = None  # set in main()

    def log_message(self, fmt, *args):  # quiet: no per-request lines
        pass

    def send_json(self, obj, status=200):
        body = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_bytes(body, "application/json; charset=utf-8", status)

    def send_bytes(self, body, ctype, status=200):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        url = urlsplit(self.path)
        parts = [p for p in url.path.split("/") if p]
        if url.path == "/player_api.php":
            return self.player_api(parse_qs(url.query))
        if url.path == "/brand.json":
            return self.send_json(self.data.brand)
        if len(parts) == 4 and parts[0] in ("live", "movie", "series"):
            return self.stream(*parts)
        self.send_json({"error": "not found"}, 404)

    def player_api(self, qs):
        q = {k: v[0] for k, v in qs.items()}
        d = self.data
        if not d.auth_ok(q.get("username"), q.get("password")):
            return self.send_json({"user_info": {"auth": 0}}, 401)
        action, cat = q.get("action"), q.get("category_id") or None
        if not action:
            host = (self.headers.get("Host") or "").rsplit(":", 1)[0] or self.server.server_address[0]
            now = int(time.time())
            return self.send_json({
                "user_info": {"auth": 1, "username": q["username"], "status": "Active"},
                "server_info": {"url": host, "port": str(self.server.server_address[1]),
                                "server_protocol": "http", "timestamp_now": now,
                                "time_now": fmt_time(now)}})
        if action == "get_live_categories":
            return self.send_json(categories(d.live))
        if action == "get_vod_categories":
            return self.send_json(categories(d.vod))
        if action == "get_series_categories":
            return self.send_json(categories(d.series))
        if action == "get_live_streams":
            return self.send_json(filtered(d.live["streams"], cat, live_item))
        if action == "get_vod_streams":
            return self.send_json(filtered(d.vod["streams"], cat, vod_item))
        if action == "get_series":
            return self.send_json(filtered(d.series["series"], cat, series_item))
        if action == "get_short_epg":
            try:
                limit = max(1, int(q.get("limit", 4)))
            except ValueError:
                limit = 4
            return self.send_json(short_epg(d, q.get("stream_id"), limit))
        if action == "get_series_info":
            return self.send_json(series_info(d, q.get("series_id")))
        self.send_json([])

    def stream(self, kind, user, password, name):
        if not self.data.auth_ok(user, password):
            return self.send_json({"error": "unauthorized"}, 401)
        ident = name.split(".", 1)[0]
        if kind == "series":
            found = ident in self.data.episodes
        else:
            table = self.data.live_by_id if kind == "live" else self.data.vod_by_id
            found = ident.isdigit() and int(ident) in table
        if not found:
            return self.send_json({"error": "not found"}, 404)
        if kind == "live":
            return self.send_bytes(TS_BODY, "video/mp2t")
        self.send_bytes(VOD_BODY, "audio/wav")


def main():
    ap = argparse.ArgumentParser(description="Stand-in provider player API and brand endpoint.")
    ap.add_argument("--port", type=int, default=18080)
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--data", default=DEFAULT_DATA)
    args = ap.parse_args()
    Handler.data = Data(args.data)
    try:
        server = ThreadingHTTPServer((args.host, args.port), Handler)
    except OSError as e:
        if e.errno == errno.EADDRINUSE:
            print("provider stub: %s:%d already in use, assuming another copy is serving"
                  % (args.host, args.port))
            return 0
        raise
    server.daemon_threads = True
    print("provider stub serving on http://%s:%d (data: %s)" % (args.host, args.port, args.data),
          file=sys.stderr)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()
    return 0


if __name__ == "__main__":
    sys.exit(main())
