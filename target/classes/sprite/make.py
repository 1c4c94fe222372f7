# Writes the placeholder sprite sheets <id>.bin and single-colour <id>_<k>.png from sheets.txt (Python 3, standard library only).
import struct, zlib, os

def png(path, w, h, rgb):
    c = bytes.fromhex(rgb)
    raw = b''.join(b'\0' + c * w for _ in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))

def write(s):
    out = struct.pack('>b', len(s['images']))
    for k, (w, h, rgb) in enumerate(s['images']):
        png('%d_%d.png' % (s['id'], k), w, h, rgb)
        out += struct.pack('>hh', w, h)
    out += struct.pack('>h', len(s['table'])) + b''.join(struct.pack('>h', e) for e in s['table'])
    out += struct.pack('>h', s['anims'])
    for a in range(s['anims']):
        o = s['over'].get(a, s)
        boxes = dict((b[0], b) for b in s['boxes'] + o['boxes'])
        out += struct.pack('>b', s['frames'])
        for f in range(s['frames']):
            fb = [b[:5] for b in boxes.values() if len(b) == 5 or b[5] == f]
            out += struct.pack('>b', len(fb)) + b''.join(struct.pack('>5h', *b) for b in fb)
            out += struct.pack('>b', len(o['parts'] or s['parts'])) + b''.join(struct.pack('>3h', *p) for p in o['parts'] or s['parts'])
    open('%d.bin' % s['id'], 'wb').write(out)

os.chdir(os.path.dirname(os.path.abspath(__file__)))
sheets, s, cur = [], None, None
for line in open('sheets.txt', encoding='utf-8'):
    w = line.split('#')[0].split()
    if not w:
        continue
    k, v = w[0], w[1:]
    if k == 'sheet':
        s = {'id': int(v[0]), 'images': [], 'table': [], 'parts': [], 'boxes': [], 'over': {}}
        sheets.append(s)
        cur = s
    elif k == 'image':
        s['images'].append((int(v[0]), int(v[1]), v[2]))
    elif k == 'table':
        s['table'] = [int(x) for x in v]
    elif k == 'anims':
        s['anims'], s['frames'] = int(v[0]), int(v[1])
    elif k == 'anim':
        cur = {'parts': [], 'boxes': []}
        for a in v[0].split(','):
            s['over'][int(a)] = cur
    elif k == 'part':
        cur['parts'].append(tuple(int(x) for x in v))
    elif k == 'box':
        cur['boxes'] = cur['boxes'] + [tuple(int(x) for x in v)]
for s in sheets:
    write(s)
