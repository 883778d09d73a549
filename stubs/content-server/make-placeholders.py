# Makes the placeholder pictures of this sample folder (Debian: apt-get install -y python3-pil);
# run from this folder: /usr/bin/python3 make-placeholders.py files
from PIL import Image, ImageDraw
import colorsys, sys
out = sys.argv[1]
def base(size, hue):
    im = Image.new("RGB", (size, size))
    d = ImageDraw.Draw(im)
    for y in range(size):
        r, g, b = colorsys.hsv_to_rgb((hue + y / size / 3) % 1, 0.55, 0.95)
        d.line([(0, y), (size, y)], fill=(int(r * 255), int(g * 255), int(b * 255)))
    return im, d
im, d = base(480, 0.55)
for i, c in enumerate([(230, 60, 60), (250, 200, 40), (40, 160, 90), (60, 90, 220)]):
    x, y = 60 + (i % 2) * 200, 60 + (i // 2) * 200
    d.ellipse([x, y, x + 160, y + 160], fill=c, outline=(255, 255, 255), width=6)
im.save(out + "/circles.jpg", quality=80)
im, d = base(480, 0.1)
for i in range(5):
    o = 30 + i * 40
    d.rectangle([o, o, 480 - o, 480 - o], outline=(40 + i * 40, 30, 120 - i * 20), width=16)
im.save(out + "/squares.jpg", quality=80)
im, d = base(480, 0.8)
for i in range(0, 480, 60):
    d.polygon([(i, 0), (i + 30, 0), (i + 30 - 240, 480), (i - 240, 480)], fill=(255, 255, 255))
im.save(out + "/stripes.jpg", quality=80)
im, d = base(240, 0.3)
d.ellipse([30, 30, 130, 130], fill=(230, 60, 60)); d.rectangle([110, 110, 210, 210], fill=(60, 90, 220))
im.save(out + "/shapes.jpg", quality=80)
im, d = base(240, 0.0)
d.ellipse([60, 60, 180, 180], outline=(255, 255, 255), width=10); d.line([(120, 120), (120, 80)], fill=(255, 255, 255), width=8); d.line([(120, 120), (150, 120)], fill=(255, 255, 255), width=8)
im.save(out + "/soon.jpg", quality=80)
