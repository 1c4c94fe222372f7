#!/usr/bin/env python3
"""Writes ui.dat (ShopScreen.readDataInfo2: tiles and frames) and ui.pic (readPicInfo2: PNG images) from ui.txt."""
import os, re, struct, zlib

here = os.path.dirname(os.path.abspath(__file__))
imgs, size, tiles, tile_ids, frames, glyphs = {}, [], [], {}, {}, {}

def part(key, img, x, y, w, h):
	"""Adds a part (top-left x, y relative to the frame's draw point) to frame key."""
	if img >= 0:
		size[img] = [max(size[img][0], w), max(size[img][1], h)]
	t = (img, 0, 0, w, h)
	if t not in tile_ids:
		tile_ids[t] = len(tiles)
		tiles.append(t)
	frames.setdefault(key, []).extend((tile_ids[t], x + (w >> 1), y + (h >> 1)))

def bitmap(key, img, sx, sy, rows):
	"""A bitmap as blocks (runs of lit pixels, merged down the rows), centred on the draw point."""
	x0, y0, rects, open_ = -(len(rows[0]) * sx >> 1), -(len(rows) * sy >> 1), [], {}
	for r, row in enumerate(rows):
		now = {}
		for m in re.finditer('1+', row):
			run = (m.start(), len(m.group()))
			if run not in open_:
				open_[run] = [run[0], r, run[1], 0]
				rects.append(open_[run])
			open_[run][3] += 1
			now[run] = open_[run]
		open_ = now
	for c, r, n, h in rects:
		part(key, img, x0 + c * sx, y0 + r * sy, n * sx, h * sy)

key = None
for line in open(os.path.join(here, 'ui.txt'), encoding='utf-8'):
	a = line.split('#')[0].split()
	if not a:
		continue
	op, v = a[0], a[1:]
	num = lambda s: [int(t) for t in s]
	if op == 'img':
		imgs[v[0]] = (len(size), bytes.fromhex(v[1]))
		size.append([1, 1])
	elif op == 'g':
		glyphs[int(v[0])] = (imgs[v[1]][0], v[2:])
	elif op == 'digits':
		g, s, sx, sy = num(v)
		for f, (img, rows) in glyphs.items():
			bitmap((g, s, f), img, sx, sy, rows)
	elif op == 'bits':
		bitmap(tuple(num(v[:3])), imgs[v[3]][0], int(v[4]), int(v[5]), v[6:])
	elif op == 'icons':
		g, s, n = num(v[:3])
		w, h = num(v[4:])
		for f in range(n):
			part((g, s, f), imgs[v[3]][0], -(w >> 1), -(h >> 1), w, h)
	elif op == 'frame':
		key, k = tuple(num(v)), 0
		frames[key] = []
	elif op == 'r':
		k += 1
		x, y, w, h = num(v)
		part(key, -k, x - 120, y - 160, w, h)
	elif op == 'p':
		x, y, w, h = num(v[1:])
		part(key, imgs[v[0]][0], x - 120, y - 160, w, h)

def shorts(vals):
	return struct.pack('>h%dh' % len(vals), len(vals), *vals)

out = struct.pack('>h', len(tiles)) + b''.join(shorts(t) for t in tiles)
groups = max(g for g, s, f in frames) + 1
out += struct.pack('>h', groups)
for g in range(groups):
	states = max([s + 1 for gg, s, f in frames if gg == g] or [0])
	out += struct.pack('>h', states)
	for s in range(states):
		count = max([f + 1 for gg, ss, f in frames if (gg, ss) == (g, s)] or [0])
		out += struct.pack('>h', count) + b''.join(shorts(frames.get((g, s, f), [])) for f in range(count))
open(os.path.join(here, 'ui.dat'), 'wb').write(out)

def png(w, h, rgb):
	chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
	return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
		+ chunk(b'IDAT', zlib.compress((b'\0' + rgb * w) * h, 9)) + chunk(b'IEND', b''))

pics = [png(size[i][0], size[i][1], rgb) for i, rgb in sorted(imgs.values())]
open(os.path.join(here, 'ui.pic'), 'wb').write(struct.pack('>hh', len(pics), len(pics))
	+ b''.join(struct.pack('>hi', i, len(p)) + p for i, p in enumerate(pics)))
