#!/usr/bin/env python3
"""Writes the flag mipmaps (one small solid-colour PNG per flag the language data names) and the
promo icons. Run from the project root: python3 build/make_flags.py"""
import colorsys, os, struct, zlib

MAIN = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main")
FIXED = ["globe", "us", "tw2"]  # flag names the code uses besides the data's


def png(path, w, h, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)
    raw = b"".join(b"\x00" + bytes(rgb) * w for _ in range(h))
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def column(asset, name, delim=","):
    lines = open(os.path.join(MAIN, "assets", asset), encoding="utf-8", newline="").read().split("\r\n")
    i = lines[0].split(delim).index(name)
    return [l.split(delim)[i] for l in lines[1:] if l]


def colour(n):
    # hues spread by the golden ratio, with three lightness/saturation steps, so neighbours differ
    r, g, b = colorsys.hsv_to_rgb((n * 0.618034) % 1.0, (0.9, 0.6, 0.75)[n % 3], (0.95, 0.7, 0.5)[(n // 3) % 3])
    return (int(r * 255), int(g * 255), int(b * 255))


flags = sorted(set(FIXED + column("lang_db/language_en.txt", "flag") + column("lang_db/country_flag.txt", "flag")))
out = os.path.join(MAIN, "res", "mipmap")
os.makedirs(out, exist_ok=True)
for n, name in enumerate(flags):
    png(os.path.join(out, "flag_" + name + ".png"), 48, 32, colour(n))

for n, icon in enumerate(column("promo/promo_en.csv", "icon", ";")):
    png(os.path.join(MAIN, "assets", "promo", icon), 48, 48, colour(n * 7 + 1))
