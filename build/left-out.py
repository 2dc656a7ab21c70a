#!/usr/bin/env python3
"""Recomputes build/left-out.txt: the files of src/main/java that do not compile yet.

Usage: python3 build/left-out.py KOTLINC_LOG [JAVAC_LOG]
Adds every file that has a compiler error in the given logs, then every file that uses a class or
top-level function declared in a left-out file (by import, same package or full name), until
nothing changes. To shrink the list, delete lines (or empty the file) and run the compile again.
"""
import os, re, sys

ROOT = 'src/main/java'
LIST = 'build/left-out.txt'

def files():
    for d, _, fs in os.walk(ROOT):
        for f in fs:
            if f.endswith(('.kt', '.java')):
                yield os.path.relpath(os.path.join(d, f), ROOT)

DECL = re.compile(r'^(?:(?:public|internal|open|abstract|sealed|data|enum|annotation|inline|final|inner|value|fun|private|protected|static)\s+)*'
                  r'(?:class|interface|object|typealias|@interface|enum)\s+(\w+)', re.M)
TOPFUN = re.compile(r'^(?:(?:public|internal|inline|operator|infix|suspend|private|const|lateinit)\s+)*(?:fun|val|var)\s+(?:<[^>]*>\s*)?(?:[\w.<>?*, ]+\.)?(\w+)', re.M)

info = {}
for rel in files():
    src = open(os.path.join(ROOT, rel), encoding='utf-8', errors='replace').read()
    m = re.search(r'^\s*package\s+([\w.]+)', src, re.M)
    pkg = m.group(1) if m else ''
    names = set(DECL.findall(src))
    if rel.endswith('.kt'):
        names |= set(TOPFUN.findall(src))  # top-level only: TOPFUN anchors at column 0
    names.add(os.path.basename(rel).split('.')[0])
    imports = set(re.findall(r'^import\s+([\w.]+)', src, re.M))
    words = set(re.findall(r'\b[A-Za-z_]\w*\b', src))
    info[rel] = (pkg, names, imports, words, src)

def uses(g, f):
    pg, _, imps, words, src = info[g]
    pf, names, _, _, _ = info[f]
    for n in names:
        if n not in words:
            continue
        if pg == pf or pf + '.' + n in imps or any(i == pf + '.' + n or i.startswith(pf + '.' + n + '.') for i in imps) \
                or (pf + '.' + n) in src:
            return True
    return False

left = set(l.strip() for l in open(LIST) if l.strip() and not l.startswith('#')) if os.path.exists(LIST) else set()
err = re.compile(r'(?:^|\s|file://)(\S*?' + re.escape(ROOT) + r'/(\S+?\.(?:kt|java))):\d+')
for log in sys.argv[1:]:
    for line in open(log, errors='replace'):
        if 'error' not in line and 'e: ' not in line:
            continue
        m = err.search(line)
        if m:
            left.add(m.group(2))
by_word = {}
for g, (_, _, _, words, _) in info.items():
    for w in words:
        by_word.setdefault(w, []).append(g)
todo = [f for f in left if f in info]
while todo:
    f = todo.pop()
    for n in info[f][1]:
        for g in by_word.get(n, ()):
            if g not in left and uses(g, f):
                left.add(g); todo.append(g)
left = sorted(f for f in left if f in info)
with open(LIST, 'w') as out:
    out.write(''.join(f + '\n' for f in left))
print(len(left), 'of', len(info), 'files left out')
