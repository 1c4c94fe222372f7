# Writes the plain single-colour placeholder images of the more-games page (no real art): name, width, height, RGB.
import struct, zlib
IMAGES = [
	("game1", 200, 130, 0x715331), ("game2", 200, 130, 0x4A6B8A), ("game3", 200, 130, 0x6B4A8A),
	("320-1", 240, 8, 0x483137),     # background
	("320-2", 125, 170, 0xA67938),   # 3 panels of 125x56 at y 0, 57, 114
	("320-3", 115, 56, 0x715331),
	("320-4", 35, 19, 0xFFDD86),     # 3 arrows of 11x19 at x 0, 12, 24
	("320-5", 240, 84, 0x28191C),
]
def chunk(t, d):
	return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xFFFFFFFF)
for name, w, h, c in IMAGES:
	row = b"\0" + bytes([c >> 16, c >> 8 & 255, c & 255]) * w
	with open(name + ".png", "wb") as f:
		f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
			+ chunk(b"IDAT", zlib.compress(row * h, 9)) + chunk(b"IEND", b""))
