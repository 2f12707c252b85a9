#!/usr/bin/env python3
"""Rewrites the README's section on the files left out of the build from build/excluded-sources.txt."""
import re
lines = [l.rstrip('\n') for l in open('build/excluded-sources.txt', encoding='utf-8') if l.strip() and not l.startswith('#')]
groups = {}
for l in lines:
    path, _, why = l.partition('#')
    groups.setdefault(why.strip() or 'waits on parts still missing (resources, replacements, own classes); it comes in as they land', []).append(path.strip())
text = ['## Files left out of the build', '',
        'Read by the build from `build/excluded-sources.txt` (%d files); the list only shrinks.' % len(lines), '']
for why, paths in groups.items():
    text.append('- %s:' % why)
    text.append('  ' + ', '.join('`%s`' % p for p in paths))
readme = open('README.md', encoding='utf-8').read()
readme = re.sub(r'## Files left out of the build\n.*', '\n'.join(text) + '\n', readme, flags=re.S)
open('README.md', 'w', encoding='utf-8').write(readme)
