# Writes 0.bin from 0.txt (Python 3, standard library only): short cols, rows; cols*rows tile bytes;
# short entity count; per entity: short n + n shorts (its attrs).
import struct, os

os.chdir(os.path.dirname(os.path.abspath(__file__)))
grid, ents, mode = [], [], None
for line in open('0.txt', encoding='utf-8'):
    line = line.rstrip('\n')
    if line.startswith('#') and mode != 'tiles' or not line:
        continue
    if line == 'tiles':
        mode = 'tiles'
    elif line.startswith('entity'):
        mode = None
        attrs = [0] * 28
        for kv in line[6:].split():
            k, v = kv.split('=')
            attrs[int(k)] = int(v)
        ents.append(attrs)
    else:
        grid.append(line)
out = struct.pack('>hh', len(grid[0]), len(grid)) + bytes(1 if c == '#' else 0 for r in grid for c in r)
out += struct.pack('>h', len(ents))
for attrs in ents:
    out += struct.pack('>h%dh' % len(attrs), len(attrs), *attrs)
open('0.bin', 'wb').write(out)
