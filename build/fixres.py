#!/usr/bin/env python3
"""Makes a library's res/ readable by Debian's aapt 1: <id> tags become <item type="id">, an attr that a
declare-styleable names twice stands once, an android: attr is not given a format again, and each @id/
that a layout names is declared, since aapt 1 refuses one named before it is made."""
import os, re, sys
res = sys.argv[1]
defined, used = set(), set()
for root, _, files in os.walk(res):
    for f in files:
        if not f.endswith('.xml'):
            continue
        path = os.path.join(root, f)
        text = open(path, encoding='utf-8').read()
        new = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', text)
        def dedupe(m):
            seen, out = set(), []
            for line in m.group(0).split('\n'):
                a = re.search(r'<attr name="([^"]*)"\s*/>', line)
                if a and a.group(1) in seen:
                    continue
                if a:
                    seen.add(a.group(1))
                out.append(line)
            return '\n'.join(out)
        new = re.sub(r'<attr format="[^"]*" name="(android:[^"]*)"', r'<attr name="\1"', new)
        new = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe, new, flags=re.S)
        if new != text:
            open(path, 'w', encoding='utf-8').write(new)
        defined.update(re.findall(r'<item type="id" name="([^"]*)"', new))
        used.update(re.findall(r'"@id/([A-Za-z0-9_]+)"', new))
missing = sorted(used - defined)
if missing:
    os.makedirs(os.path.join(res, 'values'), exist_ok=True)
    with open(os.path.join(res, 'values', 'zz_fixres_ids.xml'), 'w') as o:
        o.write('<resources>\n' + ''.join('<item type="id" name="%s"/>\n' % i for i in missing) + '</resources>\n')
