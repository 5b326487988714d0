#!/usr/bin/env python3
"""public.xml for the hand-kept ids whose resources exist (aapt's pass-1 R.txt); a style's R name
(AppTheme_NoActionBar) is pinned under its resource name (AppTheme.NoActionBar).
Usage: pins.py R.txt pins.txt resdir..."""
import glob, re, sys
have = {tuple(l.split()[1:3]) for l in open(sys.argv[1]) if l.strip()}
styles = {}
for d in sys.argv[3:]:
    for f in glob.glob(d + '/values*/*.xml'):
        for n in re.findall(r'<style\s+name="([^"]+)"', open(f, encoding='utf-8').read()):
            styles[n.replace('.', '_')] = n
print('<?xml version="1.0" encoding="utf-8"?>\n<resources>')
for l in open(sys.argv[2]):
    t, n, i = re.findall(r'"([^"]*)"', l)
    if (t, n) in have:
        print(f'  <public type="{t}" name="{styles.get(n, n) if t == "style" else n}" id="{i}"/>')
print('</resources>')
