/* Stand-in for the native input engine libjni_sndaime.so (the static natives of com.quararex.input.IMEService). */
/*
 * Dictionaries (res/raw, opened by IMEService in this order): UTF-8 text, one entry a line, fields
 * separated by one TAB. Lists are in order of use, most used first; that order is the frequency.
 *   py.dat           syllable                          "zhuang"       every pinyin syllable (u-umlaut as v)
 *   dict_single.dat  hanzi TAB syllable                "的\tde"       a character with several readings
 *                                                                      has a line for each
 *   dict_word.dat    word TAB syllables (space)        "你好\tni hao"
 *   en.dat           english word                      "the"
 *   tpy.dat          keypad digit TAB its letters      "2\tabc"       digits 2-9 typed in pinyin or english
 *                                                                      stand for any of their letters; in pinyin a
 *                                                                      touch position (action >> 16) of 2 or 3
 *                                                                      picks the first or the last letter
 *   name.dat         surname TAB syllables             "单\tshan"     spells contact names; offered as words
 *   mars.dat         hanzi TAB Mars form               "我\t莪"        other characters use the traditional form
 *   en_pred.dat      english word TAB next words       "to\tbe the"   offered after the word is committed
 *   chs_cht_map.dat  simplified TAB traditional        "发\t發髮"      one char: all traditional forms, usual
 *                                                                      first; a word: its traditional form
 *   hwr1.dat         hanzi TAB stroke-order code       "好\tzphzsh"   h horizontal, s vertical, p left-falling,
 *                                                                      n dot or right-falling, z turning
 *   hwr2.dat         letter or digit TAB stroke code   "a\tos"        plus o closed loop, c smooth curve,
 *   hwr3.dat         symbol TAB stroke code            "?\tcd"        d dot; a char may have several lines
 *   symbol           (copied by IMEService to <user dir>/symbol.dat) one symbol or emoticon a line
 * Files kept in the user directory passed to nativeOpenResource:
 *   user.dat     learned words      "ni hao\t你好\t3"      syllables TAB word TAB times chosen
 *   hotword.dat  hot words          "ni hao\t你好"
 *   contact.dat  contact names      "zhang san\t张三"
 *   en_user.dat  words and pairs recorded by nativeCreateUserPred   "hello\t2", "hello world\t1"
 *   usr_sync.dat the learned words, written by nativeSyncBegin (same lines as user.dat)
 * nativeUpdateHotWord and nativeSyncPutData read lines "syllables TAB word" (also "word TAB syllables",
 * or a bare word spelled with each character's usual reading), optionally followed by TAB count.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

typedef unsigned short u16;
#define MAXW 8
#define MAXSYL 450
#define MAXLEX 16000
#define MAXIN 64
#define MAXTOK 40
#define MAXC 320
#define MAXT 40
#define MAXEN 8000
#define MAXBI 6000
#define MAXCV 2400
#define MAXHW 2600
#define ALL 999
#define USER 2
#define HOT 4
#define CONTACT 8
#define HWR 64

typedef struct { u16 t[MAXW]; short sy[MAXW]; unsigned char n, src; int prio, cnt; } Entry;
typedef struct { char w[24]; int prio, cnt; } EWord;
typedef struct { char a[24], b[24]; int n, user; } Bi;
typedef struct { u16 k[MAXW], v[16]; unsigned char kn, vn; } Conv;
typedef struct { u16 ch; char code[32]; unsigned char tab; } HwEnt;
typedef struct { u16 t[16]; int n, cnt; } Sym;
typedef struct { u16 t[MAXT], d[MAXT]; short sy[MAXT]; int tn, dn, ns, end; } Fix;
typedef struct { int s, l, full; } Tok;
typedef struct { u16 t[MAXT]; short sy[MAXT]; int tn, ns, ntok, bits, type, ent; } Cand;
typedef struct { char c; short l, t, w, h; } Key;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static char syl[MAXSYL][8]; static int nsyl, sylrank[MAXSYL];
static Entry lex[MAXLEX]; static int nlex;
static EWord en[MAXEN]; static int nen;
static Bi bi[MAXBI]; static int nbi;
static Conv cv[MAXCV]; static int ncv;
static u16 mk[256], mv[256]; static int nmars;
static Entry sur[400]; static int nsur;
static HwEnt hw[MAXHW]; static int nhw;
static Sym sym[256]; static int nsym;
static char t9[10][6];
static char upath[256];

static int itype = 2, params[32], hwset = 0x7f, drag_idx = -1, last_learned = -1;
static char in[MAXIN + 2]; static int inlen, spell_end, latin_in;
static Fix fx[16]; static int nfx;
static Tok tok[MAXTOK]; static int ntok, dec_end;
static unsigned char tm[MAXTOK][MAXSYL];
static Cand cand[MAXC]; static int ncand;
static u16 com[512]; static int ncom;
static u16 comp[512]; static int ncomp, info[6];
static char spell[40][MAXIN + 8]; static int spell_len[40], nspell;
static Key keys[128]; static int nkeys, trace_type = 1;
static short hx[4096], hy[4096]; static int hst[128], hln[128], nstroke, npts;

/* ---------- text helpers ---------- */
static int u8dec(const char *s, u16 *o, int max)
{
    const unsigned char *p = (const unsigned char *) s; int n = 0;
    while (*p && n < max) {
        if (*p < 0x80) o[n++] = *p++;
        else if ((*p & 0xe0) == 0xc0 && p[1]) { o[n++] = (u16) (((p[0] & 0x1f) << 6) | (p[1] & 0x3f)); p += 2; }
        else if ((*p & 0xf0) == 0xe0 && p[1] && p[2]) { o[n++] = (u16) (((p[0] & 0x0f) << 12) | ((p[1] & 0x3f) << 6) | (p[2] & 0x3f)); p += 3; }
        else { p++; while ((*p & 0xc0) == 0x80) p++; }
    }
    return n;
}

static int u8enc(const u16 *s, int n, char *o, int max)
{
    int k = 0, i;
    for (i = 0; i < n && k < max - 4; i++) {
        u16 c = s[i];
        if (c < 0x80) o[k++] = (char) c;
        else if (c < 0x800) { o[k++] = (char) (0xc0 | (c >> 6)); o[k++] = (char) (0x80 | (c & 0x3f)); }
        else { o[k++] = (char) (0xe0 | (c >> 12)); o[k++] = (char) (0x80 | ((c >> 6) & 0x3f)); o[k++] = (char) (0x80 | (c & 0x3f)); }
    }
    o[k] = 0;
    return k;
}

static int lower(int c) { return c >= 'A' && c <= 'Z' ? c + 32 : c; }
static int upper(int c) { return c >= 'a' && c <= 'z' ? c - 32 : c; }
static int isletter(int c) { return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'); }
static int isdig(int c) { return c >= '0' && c <= '9'; }
static int iscjk(u16 c) { return c >= 0x3400 && c < 0xa000; }

/* the next line of a NUL-terminated buffer, cut at '\n' (a '\r' before it is dropped) */
static char *nextline(char **p)
{
    char *s = *p, *e;
    if (!s || !*s) return NULL;
    e = strchr(s, '\n');
    if (e) { *e = 0; *p = e + 1; } else *p = s + strlen(s);
    e = s + strlen(s);
    if (e > s && e[-1] == '\r') e[-1] = 0;
    return s;
}

static int fields(char *line, char **f, int max)
{
    int n = 0;
    f[n++] = line;
    while (n < max && (line = strchr(line, '\t'))) { *line++ = 0; f[n++] = line; }
    return n;
}

static char *slurp_path(const char *path)
{
    FILE *f = fopen(path, "rb"); long n; char *b;
    if (!f) return NULL;
    fseek(f, 0, SEEK_END); n = ftell(f); fseek(f, 0, SEEK_SET);
    b = malloc(n + 1);
    if (b) { n = (long) fread(b, 1, n, f); b[n] = 0; }
    fclose(f);
    return b;
}

static void userfile(char *o, const char *name) { snprintf(o, 300, "%s%s", upath, name); }

/* ---------- dictionaries ---------- */
static int sylid(const char *s, int l)
{
    int i;
    for (i = 0; i < nsyl; i++) if ((int) strlen(syl[i]) == l && !strncmp(syl[i], s, l)) return i;
    return -1;
}

/* "ni hao" (or "ni'hao") to syllable ids; -1 if a part is no syllable */
static int parse_syls(const char *py, short *o, int max)
{
    int n = 0;
    while (*py) {
        const char *e = py; int id;
        while (*e && *e != ' ' && *e != '\'') e++;
        if (e > py) {
            if (n >= max || (id = sylid(py, (int) (e - py))) < 0) return -1;
            o[n++] = (short) id;
        }
        py = *e ? e + 1 : e;
    }
    return n;
}

static int find_entry(const u16 *t, int n, int srcmask)
{
    int i;
    for (i = 0; i < nlex; i++)
        if (lex[i].n == n && !memcmp(lex[i].t, t, n * 2) && ((srcmask < 0 && !lex[i].src) || (lex[i].src & srcmask))) return i;
    return -1;
}

static int add_entry(const u16 *t, int n, const short *sy, int ns, int src, int prio)
{
    Entry *e;
    if (n < 1 || n > MAXW || n != ns || nlex >= MAXLEX) return -1;
    e = &lex[nlex];
    memcpy(e->t, t, n * 2); memcpy(e->sy, sy, ns * 2);
    e->n = (unsigned char) n; e->src = (unsigned char) src; e->prio = prio; e->cnt = 0;
    return nlex++;
}

static void remove_entry(int i)
{
    memmove(&lex[i], &lex[i + 1], (nlex - i - 1) * sizeof(Entry));
    nlex--;
    if (last_learned == i) last_learned = -1; else if (last_learned > i) last_learned--;
}

/* the usual syllable of a character: a surname reading first when asked, else its most used reading */
static int char_syl(u16 c, int surname)
{
    int i;
    if (surname) for (i = 0; i < nsur; i++) if (sur[i].n == 1 && sur[i].t[0] == c) return sur[i].sy[0];
    for (i = 0; i < nlex; i++) if (!lex[i].src && lex[i].n == 1 && lex[i].t[0] == c) return lex[i].sy[0];
    return -1;
}

/* one line "syllables TAB word [TAB count]" (fields in either order, or a bare word); 0 if unusable */
static int parse_word_line(char *line, u16 *t, int *tn, short *sy, int *ns, int *cnt, int surname)
{
    char *f[4]; int nf = fields(line, f, 4), i, j;
    const char *py = NULL, *w = NULL;
    *cnt = 0;
    for (i = 0; i < nf; i++) {
        const unsigned char *p = (const unsigned char *) f[i]; int ascii = 1, digits = *p != 0;
        for (; *p; p++) { if (*p >= 0x80) ascii = 0; if (!isdig(*p)) digits = 0; }
        if (!*f[i]) continue;
        if (digits) *cnt = atoi(f[i]);
        else if (ascii && !py) py = f[i];
        else if (!ascii && !w) w = f[i];
    }
    if (!w) return 0;
    *tn = u8dec(w, t, MAXW + 1);
    if (*tn < 1 || *tn > MAXW) return 0;
    if (py) { *ns = parse_syls(py, sy, MAXW); return *ns == *tn; }
    if (surname && *tn >= 3) {   /* a compound surname spells the first two characters */
        for (i = 0; i < nsur; i++)
            if (sur[i].n == 2 && sur[i].t[0] == t[0] && sur[i].t[1] == t[1]) {
                sy[0] = sur[i].sy[0]; sy[1] = sur[i].sy[1];
                for (j = 2; j < *tn; j++) if ((sy[j] = (short) char_syl(t[j], 0)) < 0) return 0;
                *ns = *tn; return 1;
            }
    }
    for (j = 0; j < *tn; j++) if ((sy[j] = (short) char_syl(t[j], surname && j == 0)) < 0) return 0;
    *ns = *tn;
    return 1;
}

static void syls_text(const short *sy, int ns, char *o, int max)
{
    int i, k = 0;
    o[0] = 0;
    for (i = 0; i < ns && k < max - 8; i++) k += snprintf(o + k, max - k, i ? " %s" : "%s", syl[sy[i]]);
}

static void save_src(const char *name, int src)
{
    char p[300], py[80], w[64]; FILE *f; int i;
    if (!upath[0]) return;
    userfile(p, name);
    if (!(f = fopen(p, "w"))) return;
    for (i = 0; i < nlex; i++) if (lex[i].src == src) {
        syls_text(lex[i].sy, lex[i].n, py, sizeof py); u8enc(lex[i].t, lex[i].n, w, sizeof w);
        if (src == USER) fprintf(f, "%s\t%s\t%d\n", py, w, lex[i].cnt); else fprintf(f, "%s\t%s\n", py, w);
    }
    fclose(f);
}

static int src_prio(int src, int cnt) { return src == USER ? 3000000 + cnt : src == HOT ? 2000000 : 2500000; }

/* adds (or counts again) the words of a text; returns how many lines were usable */
static int load_words(char *buf, int src, int surname)
{
    char *p = buf, *line; int n = 0;
    while ((line = nextline(&p))) {
        u16 t[MAXW + 1]; short sy[MAXW]; int tn, ns, cnt, e;
        if (!*line || *line == '#' || !parse_word_line(line, t, &tn, sy, &ns, &cnt, surname)) continue;
        e = find_entry(t, tn, src);
        if (e < 0) e = add_entry(t, tn, sy, ns, src, 0);
        if (e < 0) continue;
        if (cnt > lex[e].cnt) lex[e].cnt = cnt;
        lex[e].prio = src_prio(src, lex[e].cnt);
        n++;
    }
    return n;
}

static int en_find(const char *w)
{
    int i;
    for (i = 0; i < nen; i++) if (!strcmp(en[i].w, w)) return i;
    return -1;
}

static void en_count(const char *w, int by)
{
    int i = en_find(w);
    if (i < 0 && nen < MAXEN && strlen(w) < 24) { i = nen++; strcpy(en[i].w, w); en[i].prio = 0; en[i].cnt = 0; }
    if (i >= 0) en[i].cnt += by;
}

static void bi_count(const char *a, const char *b, int by)
{
    int i;
    if (strlen(a) >= 24 || strlen(b) >= 24) return;
    for (i = 0; i < nbi; i++) if (!strcmp(bi[i].a, a) && !strcmp(bi[i].b, b)) break;
    if (i == nbi) { if (nbi >= MAXBI) return; nbi++; strcpy(bi[i].a, a); strcpy(bi[i].b, b); bi[i].n = 0; bi[i].user = 0; }
    bi[i].user += by;
}

static void save_en_user(void)
{
    char p[300]; FILE *f; int i;
    if (!upath[0]) return;
    userfile(p, "en_user.dat");
    if (!(f = fopen(p, "w"))) return;
    for (i = 0; i < nen; i++) if (en[i].cnt > 0) fprintf(f, "%s\t%d\n", en[i].w, en[i].cnt);
    for (i = 0; i < nbi; i++) if (bi[i].user > 0) fprintf(f, "%s %s\t%d\n", bi[i].a, bi[i].b, bi[i].user);
    fclose(f);
}

static void load_user_files(void)
{
    char p[300], *b, *q, *line;
    const char *names[3] = { "user.dat", "hotword.dat", "contact.dat" };
    int srcs[3] = { USER, HOT, CONTACT }, i;
    for (i = 0; i < 3; i++) {
        userfile(p, names[i]);
        if ((b = slurp_path(p))) { load_words(b, srcs[i], srcs[i] == CONTACT); free(b); }
    }
    userfile(p, "en_user.dat");
    if ((b = slurp_path(p))) {
        q = b;
        while ((line = nextline(&q))) {
            char *f[2], *sp; int c;
            if (fields(line, f, 2) < 2) continue;
            c = atoi(f[1]);
            if ((sp = strchr(f[0], ' '))) { *sp = 0; bi_count(f[0], sp + 1, c); } else en_count(f[0], c);
        }
        free(b);
    }
    userfile(p, "symbol.dat");
    nsym = 0;
    if ((b = slurp_path(p))) {
        q = b;
        while ((line = nextline(&q)) && nsym < 256)
            if (*line) { sym[nsym].n = u8dec(line, sym[nsym].t, 16); sym[nsym].cnt = 0; nsym++; }
        free(b);
    }
}

static void load_dict(const char *name, char *b)
{
    char *line, *f[3] = { 0 }; int nf, idx = 0;
    while ((line = nextline(&b))) {
        if (!*line || *line == '#') continue;
        nf = fields(line, f, 3);
        if (!strcmp(name, "py.dat")) {
            if (nsyl < MAXSYL && strlen(f[0]) < 8) { strcpy(syl[nsyl], f[0]); sylrank[nsyl] = 1 << 30; nsyl++; }
        } else if (!strcmp(name, "dict_single.dat") || !strcmp(name, "dict_word.dat")) {
            u16 t[MAXW + 1]; short sy[MAXW]; int tn, ns;
            if (nf < 2) continue;
            tn = u8dec(f[0], t, MAXW + 1); ns = parse_syls(f[1], sy, MAXW);
            if (add_entry(t, tn, sy, ns, 0, 1000000 - idx) >= 0 && tn == 1 && sylrank[sy[0]] > idx) sylrank[sy[0]] = idx;
            idx++;
        } else if (!strcmp(name, "en.dat")) {
            if (nen < MAXEN && strlen(f[0]) < 24) { strcpy(en[nen].w, f[0]); en[nen].prio = 1000000 - idx++; en[nen].cnt = 0; nen++; }
        } else if (!strcmp(name, "tpy.dat")) {
            if (nf == 2 && isdig(f[0][0]) && strlen(f[1]) < 6) strcpy(t9[f[0][0] - '0'], f[1]);
        } else if (!strcmp(name, "name.dat")) {
            Entry *e = &sur[nsur]; int ns;
            if (nf < 2 || nsur >= 400) continue;
            e->n = (unsigned char) u8dec(f[0], e->t, MAXW); ns = parse_syls(f[1], e->sy, MAXW);
            if (ns != e->n) continue;
            nsur++;
        } else if (!strcmp(name, "mars.dat")) {
            u16 a[2], v[2];
            if (nf == 2 && nmars < 256 && u8dec(f[0], a, 2) == 1 && u8dec(f[1], v, 2) == 1) { mk[nmars] = a[0]; mv[nmars++] = v[0]; }
        } else if (!strcmp(name, "en_pred.dat")) {
            char *w = f[1], *e;
            if (nf < 2) continue;
            while (*w && nbi < MAXBI) {
                e = strchr(w, ' '); if (e) *e = 0;
                if (strlen(f[0]) < 24 && strlen(w) < 24 && *w) {
                    strcpy(bi[nbi].a, f[0]); strcpy(bi[nbi].b, w); bi[nbi].n = 1000 - idx; bi[nbi].user = 0; nbi++;
                }
                idx++;
                if (!e) break;
                w = e + 1;
            }
        } else if (!strcmp(name, "chs_cht_map.dat")) {
            if (nf < 2 || ncv >= MAXCV) continue;
            cv[ncv].kn = (unsigned char) u8dec(f[0], cv[ncv].k, MAXW); cv[ncv].vn = (unsigned char) u8dec(f[1], cv[ncv].v, 16);
            if (cv[ncv].kn && cv[ncv].vn) ncv++;
        } else if (!strncmp(name, "hwr", 3)) {
            u16 c[2];
            if (nf < 2 || nhw >= MAXHW || u8dec(f[0], c, 2) != 1 || strlen(f[1]) >= 32) continue;
            hw[nhw].ch = c[0]; strcpy(hw[nhw].code, f[1]); hw[nhw].tab = (unsigned char) (name[3] - '0'); nhw++;
        }
    }
}

static void clear_input(void)
{
    inlen = 0; nfx = 0; spell_end = 0; ntok = 0; dec_end = 0; ncand = 0; nspell = 0; latin_in = 0;
}

static void clear_action(void) { ncom = 0; drag_idx = -1; }

/* ---------- traditional / Mars forms ---------- */
static const Conv *conv_of(const u16 *t, int n)
{
    int i;
    for (i = 0; i < ncv; i++) if (cv[i].kn == n && !memcmp(cv[i].k, t, n * 2)) return &cv[i];
    return NULL;
}

static int to_trad(const u16 *t, int n, u16 *o)
{
    const Conv *c = n > 1 ? conv_of(t, n) : NULL; int i;
    if (c && c->vn == n) { memcpy(o, c->v, n * 2); return n; }
    for (i = 0; i < n; i++) { c = conv_of(t + i, 1); o[i] = c ? c->v[0] : t[i]; }
    return n;
}

static int to_mars(const u16 *t, int n, u16 *o)
{
    int i, j;
    to_trad(t, n, o);
    for (i = 0; i < n; i++) for (j = 0; j < nmars; j++) if (mk[j] == t[i]) o[i] = mv[j];
    return n;
}

static int to_simp(const u16 *t, int n, u16 *o)
{
    int i, j, k;
    for (i = 0; i < ncv; i++) if (cv[i].kn > 1 && cv[i].vn == n && !memcmp(cv[i].v, t, n * 2)) { memcpy(o, cv[i].k, n * 2); return n; }
    for (i = 0; i < n; i++) {
        o[i] = t[i];
        for (j = 0; j < nmars; j++) if (mv[j] == t[i]) o[i] = mk[j];
        for (j = 0; j < ncv && o[i] == t[i]; j++)
            if (cv[j].kn == 1) for (k = 0; k < cv[j].vn; k++) if (cv[j].v[k] == t[i] && cv[j].k[0] != t[i]) { o[i] = cv[j].k[0]; break; }
    }
    return n;
}

/* the text as the candidate bar shows it (PARAMETER_PINYIN_MODE 2 traditional, 3 Mars) */
static int outform(const u16 *t, int n, u16 *o)
{
    if (params[16] == 2) return to_trad(t, n, o);
    if (params[16] == 3) return to_mars(t, n, o);
    memcpy(o, t, n * 2);
    return n;
}

/* kind 3 simplified, 2 traditional (every form of a single character), 1 Mars */
static int variant(const Cand *c, int kind, u16 *o)
{
    const Conv *v;
    if (kind == 3) return to_simp(c->t, c->tn, o);
    if (kind == 1) return to_mars(c->t, c->tn, o);
    if (c->tn == 1 && (v = conv_of(c->t, 1))) { memcpy(o, v->v, v->vn * 2); return v->vn; }
    return to_trad(c->t, c->tn, o);
}

/* ---------- pinyin decoding ---------- */
static int chmatch(char c, char s)
{
    static const char *rows[] = { "qwertyuiop", "asdfghjkl", "zxcvbnm" };
    const char *r; int i;
    if (c == s) return 1;
    if (params[6] && c >= 'a' && c <= 'z' && s)   /* option 6: a letter may stand for a key beside it */
        for (i = 0; i < 3; i++) if ((r = strchr(rows[i], c)) != NULL) return (r > rows[i] && r[-1] == s) || r[1] == s;
    return c >= '2' && c <= '9' && strchr(t9[c - '0'], s) != NULL;
}

/* PARAMETER_FUZZYPINYIN: initials and finals that count as the same */
static void norm(const char *s, int l, char *o, int bits)
{
    static const char *fin[] = { "iang", "uang", "ang", "eng", "ing" };
    static const int fbit[] = { 0x800, 0x1000, 0x100, 0x200, 0x400 };
    char b[16]; const char *p = b; int k = 0, n, i;
    memcpy(b, s, l); b[l] = 0;
    if ((bits & 4) && p[0] == 'z' && p[1] == 'h') { o[k++] = 'z'; p += 2; }
    else if ((bits & 1) && p[0] == 'c' && p[1] == 'h') { o[k++] = 'c'; p += 2; }
    else if ((bits & 2) && p[0] == 's' && p[1] == 'h') { o[k++] = 's'; p += 2; }
    else if ((bits & 0x10) && p[0] == 'n') { o[k++] = 'l'; p++; }
    else if ((bits & 0x20) && p[0] == 'r') { o[k++] = 'l'; p++; }
    else if ((bits & 0xc0) && p[0] == 'f') { o[k++] = 'h'; p++; }
    else if ((bits & 8) && p[0] == 'k') { o[k++] = 'g'; p++; }
    strcpy(o + k, p);
    n = (int) strlen(o);
    for (i = 0; i < 5; i++) {
        int fl = (int) strlen(fin[i]);
        if ((bits & fbit[i]) && n >= fl && !strcmp(o + n - fl, fin[i])) { o[n - 1] = 0; break; }
    }
}

/* does piece p (l chars, letters or keypad digits) spell syllable k whole (full) or begin it */
static int piece_syl(const char *p, int l, int full, int k)
{
    const char *s = syl[k]; int sl = (int) strlen(s), i, dig = 0;
    for (i = 0; i < l; i++) if (isdig(p[i])) dig = 1;
    if (!dig && (params[2] & 0x1fff)) {
        char a[16], b[16]; int al, bl;
        norm(p, l, a, params[2]); norm(s, sl, b, params[2]);
        al = (int) strlen(a); bl = (int) strlen(b);
        return full ? !strcmp(a, b) : bl > al && !strncmp(a, b, al);
    }
    if (full ? sl != l : sl <= l) return 0;
    for (i = 0; i < l; i++) if (!chmatch(p[i], s[i])) return 0;
    return 1;
}

static int piece_kind(const char *p, int l)
{
    int k, part = 0;
    for (k = 0; k < nsyl; k++) {
        if (piece_syl(p, l, 1, k)) return 2;
        if (!part && piece_syl(p, l, 0, k)) part = 1;
    }
    return part;
}

static int base_pos(void) { return nfx ? fx[nfx - 1].end : 0; }

/* splits the unfixed input into syllable tokens (fewest, whole syllables preferred) */
static void seg(void)
{
    char low[MAXIN + 2]; int p, i, l, t, k;
    for (i = 0; i < inlen; i++) low[i] = (char) lower(in[i]);
    ntok = 0; p = base_pos(); dec_end = p;
    while (p < inlen) {
        int e = p, n, cost[MAXIN + 1], from[MAXIN + 1], kind[MAXIN + 1], r, st[MAXIN + 1], ns = 0, prev = 0;
        if (low[p] == '\'') { dec_end = ++p; continue; }
        while (e < inlen && low[e] != '\'') e++;
        n = e - p;
        for (i = 0; i <= n; i++) cost[i] = 1 << 29;
        cost[0] = 0;
        for (i = 0; i < n; i++) if (cost[i] < 1 << 29)
            for (l = 1; l <= 6 && i + l <= n; l++) {
                int kd = piece_kind(low + p + i, l), c;
                if (!kd) continue;
                c = cost[i] + (kd == 2 ? 10 : 18);
                if (c < cost[i + l] || (c == cost[i + l] && i > from[i + l])) { cost[i + l] = c; from[i + l] = i; kind[i + l] = kd; }
            }
        r = n;
        while (r > 0 && cost[r] >= 1 << 29) r--;
        for (i = r; i > 0; i = from[i]) st[ns++] = i;
        for (i = ns - 1; i >= 0; i--) {
            if (ntok < MAXTOK) { tok[ntok].s = p + prev; tok[ntok].l = st[i] - prev; tok[ntok].full = kind[st[i]] == 2; ntok++; }
            prev = st[i];
        }
        dec_end = p + r;
        if (r < n) break;
        p = e;
    }
    for (t = 0; t < ntok; t++) for (k = 0; k < nsyl; k++) tm[t][k] = (unsigned char) piece_syl(low + tok[t].s, tok[t].l, tok[t].full, k);
}

static int entry_at(int e, int i)
{
    const Entry *x = &lex[e]; int j;
    if (i + x->n > ntok) return 0;
    for (j = 0; j < x->n; j++) if (!tm[i + j][x->sy[j]]) return 0;
    return 1;
}

static void add_cand(const u16 *t, int tn, int nt, const short *sy, int ns, int bits, int type, int ent)
{
    Cand *c; int i;
    if (tn <= 0 || tn > MAXT || ncand >= MAXC) return;
    for (i = 0; i < ncand; i++) if (cand[i].tn == tn && !memcmp(cand[i].t, t, tn * 2)) return;
    c = &cand[ncand++];
    memcpy(c->t, t, tn * 2); c->tn = tn;
    c->ns = sy ? (ns > MAXT ? MAXT : ns) : 0;
    if (sy) memcpy(c->sy, sy, c->ns * 2);
    c->ntok = nt; c->bits = bits; c->type = type; c->ent = ent;
}

static void add_ascii(const char *s, int nt, int type)
{
    u16 t[MAXT]; int n = 0;
    while (s[n] && n < MAXT) { t[n] = (unsigned char) s[n]; n++; }
    add_cand(t, n, nt, NULL, 0, 0, type, -1);
}

static int by_len_prio(const void *a, const void *b)
{
    const Entry *x = &lex[*(const int *) a], *y = &lex[*(const int *) b];
    if (x->n != y->n) return y->n - x->n;
    return y->prio > x->prio ? 1 : y->prio < x->prio ? -1 : 0;
}

static int by_prio(const void *a, const void *b)
{
    int x = lex[*(const int *) a].prio, y = lex[*(const int *) b].prio;
    return y > x ? 1 : y < x ? -1 : 0;
}

static void pinyin_cands(void)
{
    static int best[MAXTOK][MAXW + 1], hits[MAXLEX];
    int pc[MAXTOK + 1], nl[MAXTOK + 1], i, l, e, nh = 0;
    long sp[MAXTOK + 1];
    if (!ntok) return;
    for (i = 0; i < ntok; i++) for (l = 0; l <= MAXW; l++) best[i][l] = -1;
    for (e = 0; e < nlex; e++)
        for (i = 0; i + lex[e].n <= ntok; i++) if (entry_at(e, i)) {
            int *b = &best[i][lex[e].n];
            if (*b < 0 || lex[*b].prio < lex[e].prio) *b = e;
            if (!i) hits[nh++] = e;
        }
    /* the sentence: fewest dictionary pieces covering every token, then the most used ones */
    pc[ntok] = 0; sp[ntok] = 0;
    for (i = ntok - 1; i >= 0; i--) {
        pc[i] = 1 << 29; sp[i] = 0; nl[i] = 0;
        for (l = 1; l <= MAXW && i + l <= ntok; l++) {
            int b = best[i][l];
            if (b < 0 || pc[i + l] >= 1 << 29) continue;
            if (pc[i + l] + 1 < pc[i] || (pc[i + l] + 1 == pc[i] && sp[i + l] + lex[b].prio > sp[i])) {
                pc[i] = pc[i + l] + 1; sp[i] = sp[i + l] + lex[b].prio; nl[i] = l;
            }
        }
    }
    if (pc[0] >= 2 && pc[0] < 1 << 29) {
        u16 t[MAXT]; short sy[MAXT]; int tn = 0, ns = 0;
        for (i = 0; i < ntok; i += nl[i]) {
            const Entry *x = &lex[best[i][nl[i]]];
            if (tn + x->n > MAXT) break;
            memcpy(t + tn, x->t, x->n * 2); memcpy(sy + ns, x->sy, x->n * 2); tn += x->n; ns += x->n;
        }
        if (i >= ntok) add_cand(t, tn, ntok, sy, ns, 0, 2, -1);
    }
    qsort(hits, nh, sizeof(int), by_len_prio);
    for (i = 0; i < nh; i++) add_cand(lex[hits[i]].t, lex[hits[i]].n, lex[hits[i]].n, lex[hits[i]].sy, lex[hits[i]].n, lex[hits[i]].src, 2, hits[i]);
}

/* the spellings the first unfixed token could be: syllables that the input's next chars spell */
static void pinyin_spells(void)
{
    int p = base_pos() > spell_end ? base_pos() : spell_end, l, k, i;
    nspell = 0;
    while (p < inlen && in[p] == '\'') p++;
    for (l = 6; l >= 1; l--) {
        char piece[8]; int ok = p + l <= inlen, best[MAXSYL], nb = 0;
        for (i = 0; ok && i < l; i++) { piece[i] = (char) lower(in[p + i]); if (piece[i] == '\'') ok = 0; }
        if (!ok) continue;
        for (k = 0; k < nsyl; k++) if (piece_syl(piece, l, 1, k)) best[nb++] = k;
        for (i = 0; i < nb; i++) {           /* most used syllables first */
            int j, m = i;
            for (j = i + 1; j < nb; j++) if (sylrank[best[j]] < sylrank[best[m]]) m = j;
            k = best[m]; best[m] = best[i]; best[i] = k;
            if (nspell < 40) { strcpy(spell[nspell], syl[k]); spell_len[nspell++] = l; }
        }
        if (l == 1) {                        /* an initial alone */
            const char *ls = isdig(piece[0]) ? t9[piece[0] - '0'] : piece;
            int nls = isdig(piece[0]) ? (int) strlen(ls) : 1;
            for (i = 0; i < nls && nspell < 40; i++) if (strchr("bpmfdtnlgkhjqxrzcsyw", ls[i]) && sylid(ls + i, 1) < 0) {
                spell[nspell][0] = ls[i]; spell[nspell][1] = 0; spell_len[nspell++] = 1;
            }
        }
    }
}

/* ---------- english and numbers ---------- */
static void case_apply(const char *w, char *o)
{
    int mode = params[15] ? params[15] : 1, up = 0, lo = 0, i;
    for (i = 0; i < inlen; i++) { if (in[i] >= 'A' && in[i] <= 'Z') up++; else if (in[i] >= 'a' && in[i] <= 'z') lo++; }
    if (mode == 1) mode = up && !lo && inlen > 1 ? 3 : (in[0] >= 'A' && in[0] <= 'Z') ? 4 : 0;
    for (i = 0; w[i]; i++) o[i] = (char) (mode == 3 ? upper(w[i]) : mode == 2 || mode == 4 ? lower(w[i]) : w[i]);
    o[i] = 0;
    if (mode == 4) o[0] = (char) upper(o[0]);
}

static int en_cmp(const void *a, const void *b)
{
    const EWord *x = &en[*(const int *) a], *y = &en[*(const int *) b];
    if (x->cnt != y->cnt) return y->cnt - x->cnt;
    return y->prio > x->prio ? 1 : y->prio < x->prio ? -1 : 0;
}

static int has_letters(void)
{
    int i;
    for (i = 0; i < inlen; i++) if (isletter(in[i])) return 1;
    return 0;
}

static void english_cands(int max)
{
    static int hit[MAXEN];
    int nh = 0, i, j, letters = has_letters();
    char o[MAXIN + 8];
    if (letters) {
        char typed[MAXIN + 2];
        memcpy(typed, in, inlen); typed[inlen] = 0;
        if (!params[15] || params[15] == 1) add_ascii(typed, ALL, 1);
        else { case_apply(typed, o); add_ascii(o, ALL, 1); }
    }
    for (i = 0; i < nen; i++) {
        if ((int) strlen(en[i].w) < inlen) continue;
        for (j = 0; j < inlen; j++) if (!chmatch((char) lower(in[j]), en[i].w[j])) break;
        if (j == inlen) hit[nh++] = i;
    }
    qsort(hit, nh, sizeof(int), en_cmp);
    for (i = 0; i < nh && i < max; i++) { case_apply(en[hit[i]].w, o); add_ascii(o, ALL, 1); }
}

static void english_spells(void)
{
    static const int rows[4] = { 1, 2, 4, 3 };
    int i, keep = params[15];
    nspell = 0;
    if (!has_letters()) return;
    for (i = 0; i < 4; i++) {
        char typed[MAXIN + 2];
        memcpy(typed, in, inlen); typed[inlen] = 0;
        params[15] = rows[i];
        if (i) case_apply(typed, spell[nspell]); else strcpy(spell[nspell], typed);
        spell_len[nspell++] = -rows[i];
    }
    params[15] = keep;
}

/* a number read out in Chinese: digits (0-9), units (ten, hundred, thousand), ten thousand */
static int cn_number(const char *s, int n, const char *dg, const char *un, const char *wan, u16 *o)
{
    u16 d[10], u[3], w[1]; int k = 0, i, zero = 0, any = 0;
    u8dec(dg, d, 10); u8dec(un, u, 3); u8dec(wan, w, 1);
    for (i = 0; i < n; i++) {
        int v = s[i] - '0', pos = n - 1 - i;
        if (!v) zero = any;
        else {
            if (zero) o[k++] = d[0];
            zero = 0; any = 1;
            o[k++] = d[v];
            if (pos % 4) o[k++] = u[pos % 4 - 1];
        }
        if (pos == 4 && any) { o[k++] = w[0]; zero = 0; }
    }
    if (!k) o[k++] = d[0];
    return k;
}

static void number_cands(void)
{
    char typed[MAXIN + 2]; u16 t[MAXT]; int i, digits = inlen > 0;
    memcpy(typed, in, inlen); typed[inlen] = 0;
    add_ascii(typed, ALL, 4);
    for (i = 0; i < inlen; i++) if (!isdig(in[i])) digits = 0;
    if (!digits) return;
    if (inlen <= MAXT) {
        u16 d[10];
        u8dec("〇一二三四五六七八九", d, 10);
        for (i = 0; i < inlen; i++) t[i] = d[in[i] - '0'];
        add_cand(t, inlen, ALL, NULL, 0, 0, 4, -1);
    }
    if (inlen <= 8 && (in[0] != '0' || inlen == 1)) {
        int n = cn_number(in, inlen, "零一二三四五六七八九", "十百千", "万", t);
        if (inlen == 2 && in[0] == '1') add_cand(t + 1, n - 1, ALL, NULL, 0, 0, 4, -1);
        add_cand(t, n, ALL, NULL, 0, 0, 4, -1);
        n = cn_number(in, inlen, "零壹贰叁肆伍陆柒捌玖", "拾佰仟", "万", t);
        add_cand(t, n, ALL, NULL, 0, 0, 4, -1);
    }
}

/* ---------- composing text ---------- */
static int is_py(void) { return itype == 2 || itype == 3; }

static void put(const u16 *t, int n) { if (ncomp + n < 512) { memcpy(comp + ncomp, t, n * 2); ncomp += n; } }
static void putc8(char c) { u16 u = (unsigned char) c; put(&u, 1); }

static void render(void)
{
    int i, j, k, base = base_pos();
    ncomp = 0; memset(info, 0, sizeof info);
    if (!inlen) return;
    if (is_py() && !latin_in) {
        for (i = 0; i < nfx; i++) put(fx[i].d, fx[i].dn);
        info[3] = ncomp;
        k = ncomp;
        for (i = 0; i < ntok; i++) {
            const char *s = NULL; int dig = 0, b = -1;
            if (i) putc8(' ');
            for (j = 0; j < tok[i].l; j++) if (isdig(in[tok[i].s + j])) dig = 1;
            if (dig) {     /* keypad digits show the syllable of the first candidate, else the most used one */
                if (ncand && cand[0].type == 2 && i < cand[0].ns) b = cand[0].sy[i];
                else for (j = 0; j < nsyl; j++) if (tm[i][j] && (b < 0 || sylrank[j] < sylrank[b])) b = j;
                if (b >= 0) s = syl[b];
            }
            for (j = 0; j < tok[i].l; j++) putc8(s && s[j] ? s[j] : (char) lower(in[tok[i].s + j]));
            if (tok[i].s + tok[i].l <= spell_end) info[5] = ncomp - k;
        }
        if (ntok && dec_end < inlen) putc8(' ');
        for (i = dec_end; i < inlen; i++) putc8(in[i]);
        info[2] = inlen - base; info[4] = dec_end - base;
    } else {
        int t9word = itype == 1 && !has_letters() && ncand;
        for (i = 0; i < inlen; i++) putc8(t9word && i < cand[0].tn ? (char) cand[0].t[i] : in[i]);
        info[2] = info[4] = inlen;
    }
    info[1] = ncomp;
}

static int decode(void)
{
    ncand = 0; nspell = 0; latin_in = 0;
    if (!inlen) { ntok = 0; render(); return 0; }
    if (is_py()) {
        seg();
        pinyin_cands();
        if (itype == 3 && has_letters()) {     /* mixed input: the english words go second */
            static Cand keep[MAXC]; int n = ncand, m, k = n ? 1 : 0;
            memcpy(keep, cand, n * sizeof(Cand));
            ncand = 0;
            english_cands(4);
            m = ncand;
            memmove(cand + k, cand, m * sizeof(Cand));
            if (k) cand[0] = keep[0];
            ncand = m + k;
            for (m = k; m < n; m++) {
                int dup = 0, j;
                for (j = 0; j < ncand; j++) if (cand[j].tn == keep[m].tn && !memcmp(cand[j].t, keep[m].t, keep[m].tn * 2)) dup = 1;
                if (!dup && ncand < MAXC) cand[ncand++] = keep[m];
            }
        }
        if (!ncand) {                            /* nothing spells it: offer the letters */
            char raw[MAXIN + 2]; int n = 0, i;
            for (i = base_pos(); i < inlen; i++) if (in[i] != '\'') raw[n++] = in[i];
            raw[n] = 0;
            if (n) add_ascii(raw, ALL, 1);
        }
        pinyin_spells();
    } else if (itype == 1) {
        english_cands(100);
        english_spells();
    } else number_cands();
    render();
    return ncand;
}

/* ---------- committing, learning, association ---------- */
static void commit(const u16 *t, int n)
{
    int i;
    if (ncom + n > 500) return;
    memcpy(com + ncom, t, n * 2); ncom += n;
    for (i = 0; i < nsym; i++) if (sym[i].n == n && !memcmp(sym[i].t, t, n * 2)) sym[i].cnt++;
}

static void learn(const u16 *t, int n, const short *sy, int ns)
{
    int e;
    if (ns < 2 || n != ns || n > MAXW) return;
    if (find_entry(t, n, -1) >= 0) return;
    if ((e = find_entry(t, n, USER)) >= 0) lex[e].cnt++;
    else if ((e = add_entry(t, n, sy, ns, USER, 0)) >= 0) { lex[e].cnt = 1; last_learned = e; }
    if (e >= 0) { lex[e].prio = src_prio(USER, lex[e].cnt); save_src("user.dat", USER); }
}

static int by_bi(const void *a, const void *b)
{
    const Bi *x = &bi[*(const int *) a], *y = &bi[*(const int *) b];
    if (x->user != y->user) return y->user - x->user;
    return y->n - x->n;
}

/* candidates that follow a committed text: the rest of words that begin with its end */
static int associate(const u16 *t0, int n)
{
    static int hits[MAXLEX];
    u16 t[512]; int k, e, nh, i;
    ncand = 0; nspell = 0;
    while (n > 0 && (!t0[n - 1] || t0[n - 1] == ' ')) n--;
    if (n <= 0) return 0;
    if (n > 500) { t0 += n - 500; n = 500; }
    if (iscjk(t0[n - 1])) {
        to_simp(t0, n, t);
        for (k = n < 3 ? n : 3; k >= 1; k--) {
            nh = 0;
            for (e = 0; e < nlex; e++) if (lex[e].n > k && !memcmp(lex[e].t, t + n - k, k * 2)) hits[nh++] = e;
            qsort(hits, nh, sizeof(int), by_prio);
            for (i = 0; i < nh && ncand < 60; i++) add_cand(lex[hits[i]].t + k, lex[hits[i]].n - k, ALL, lex[hits[i]].sy + k, lex[hits[i]].n - k, lex[hits[i]].src, 2, hits[i]);
        }
    } else {
        char key[24]; int s = n, j = 0;
        if (t0[n - 1] == '.' || t0[n - 1] == '@') { key[0] = (char) t0[n - 1]; key[1] = 0; }
        else {
            while (s > 0 && t0[s - 1] < 128 && isletter(t0[s - 1])) s--;
            for (i = s; i < n && j < 23; i++) key[j++] = (char) lower(t0[i]);
            key[j] = 0;
            if (!j) return 0;
        }
        nh = 0;
        for (i = 0; i < nbi; i++) if (!strcmp(bi[i].a, key)) hits[nh++] = i;
        qsort(hits, nh, sizeof(int), by_bi);
        for (i = 0; i < nh && ncand < 20; i++) add_ascii(bi[hits[i]].b, ALL, 1);
    }
    return ncand;
}

/* the composing input as it stands, to be committed before punctuation */
static int pending_text(u16 *o)
{
    int n = 0, i;
    if (!inlen) return 0;
    if (is_py() && ncand && cand[0].ntok >= ntok && dec_end == inlen && cand[0].type == 2) {
        for (i = 0; i < nfx; i++) { memcpy(o + n, fx[i].d, fx[i].dn * 2); n += fx[i].dn; }
        return n + outform(cand[0].t, cand[0].tn, o + n);
    }
    for (i = 0; i < ncomp; i++) if (comp[i] != ' ') o[n++] = comp[i];
    return n;
}

static u16 chinese_punct(u16 c)
{
    static const char *from = ",;:?!()<>\\^_~[]$\"'";
    static const char *to = "，；：？！（）《》、…—～【】￥“‘";
    const char *p = strchr(from, (char) c); u16 o[20];
    if (c >= 128 || !p || !c) return c;
    u8dec(to, o, 20);
    return o[p - from];
}

static int compose(u16 ch, int action)
{
    int caps = action & 1;
    clear_action();
    if (ch == '\b') {
        if (!inlen) { clear_input(); render(); return 0; }
        inlen--;
        while (nfx && fx[nfx - 1].end > inlen) nfx--;
        if (spell_end > inlen) spell_end = inlen;
        while (inlen && in[inlen - 1] == '\'' && inlen == base_pos() + 1) inlen--;
        if (!inlen) { clear_input(); render(); return 0; }
        return decode();
    }
    if (itype >= 1 && itype <= 4) {
        int add = 0; u16 c = ch;
        if (is_py() && ch >= '2' && ch <= '9' && (action >> 16) > 1)   /* keypad: the left or right quarter of the key */
            ch = c = (u16) t9[ch - '0'][(action >> 16) == 2 ? 0 : strlen(t9[ch - '0']) - 1];
        if (ch < 128 && isletter(ch) && itype != 4) { add = 1; if (itype == 1 && caps) c = (u16) upper(ch); }
        else if (is_py() && ch >= '2' && ch <= '9') add = 1;
        else if (is_py() && (ch == '1' || ch == '\'') && inlen) { add = in[inlen - 1] != '\''; c = '\''; if (!add) return ncand; }
        else if (itype == 1 && ch >= '2' && ch <= '9' && !has_letters()) add = 1;
        else if (itype == 4 && ch < 128 && (isdig(ch) || isletter(ch))) add = 1;
        if (add) {
            if (inlen >= MAXIN) return ncand;
            in[inlen++] = (char) c;
            return decode();
        }
        {   /* anything else commits what is composed, then itself */
            u16 t[600]; int n = pending_text(t);
            t[n++] = is_py() ? chinese_punct(ch) : ch;
            commit(t, n);
        }
    } else {
        commit(&ch, 1);
    }
    clear_input();
    render();
    return 0;
}

static int choose(int idx, int type)
{
    Cand c; u16 d[MAXT * 2], all[600]; int dn, n = 0, i, kind = type & 0xff, m = type >> 8;
    clear_action();
    if (idx < 0 || idx >= ncand) return ncand;
    c = cand[idx];
    if (kind == 1 || kind == 3) dn = variant(&c, kind, d);
    else if (kind == 2) {
        dn = variant(&c, 2, d);
        if (c.tn == 1 && dn > 1 && m < dn) { d[0] = d[m]; dn = 1; }
        else if (c.tn == 1 && dn > 1) dn = 1;
    } else dn = outform(c.t, c.tn, d);
    if (dn > MAXT) dn = MAXT;
    if (is_py() && inlen && c.type == 2 && c.ntok < ntok && nfx < 16) {   /* a part: keep composing */
        Fix *f = &fx[nfx++];
        memcpy(f->t, c.t, c.tn * 2); f->tn = c.tn;
        memcpy(f->d, d, dn * 2); f->dn = dn;
        memcpy(f->sy, c.sy, c.ns * 2); f->ns = c.ns;
        f->end = tok[c.ntok - 1].s + tok[c.ntok - 1].l;
        return decode();
    }
    last_learned = -1;   /* only the word that this choice learns can be removed */
    if (is_py() && inlen && c.type == 2) {
        u16 t[MAXT * 2]; short sy[MAXT * 2]; int tn = 0, ns = 0;
        for (i = 0; i < nfx; i++) {
            memcpy(all + n, fx[i].d, fx[i].dn * 2); n += fx[i].dn;
            if (tn + fx[i].tn <= MAXT) { memcpy(t + tn, fx[i].t, fx[i].tn * 2); tn += fx[i].tn; }
            if (ns + fx[i].ns <= MAXT) { memcpy(sy + ns, fx[i].sy, fx[i].ns * 2); ns += fx[i].ns; }
        }
        if (tn + c.tn <= MAXT && ns + c.ns <= MAXT) {
            memcpy(t + tn, c.t, c.tn * 2); tn += c.tn; memcpy(sy + ns, c.sy, c.ns * 2); ns += c.ns;
            learn(t, tn, sy, ns);
        }
    }
    if (c.ent >= 0 && c.ent < nlex && lex[c.ent].src == USER) {
        lex[c.ent].cnt++; lex[c.ent].prio = src_prio(USER, lex[c.ent].cnt); save_src("user.dat", USER);
    }
    if (c.type == 1 || (c.type == 5 && c.t[0] < 128)) {
        char w[MAXT + 1]; int k;
        for (k = 0; k < c.tn && c.t[k] < 128; k++) w[k] = (char) lower(c.t[k]);
        w[k] = 0;
        if (k == c.tn && en_find(w) >= 0) en[en_find(w)].cnt++;
    }
    memcpy(all + n, d, dn * 2); n += dn;
    commit(all, n);
    clear_input();
    associate(com, ncom);
    render();
    return ncand;
}

/* ---------- trace ---------- */
static int key_at(int x, int y)
{
    int i, best = -1; long bd = 0;
    for (i = 0; i < nkeys; i++) {
        long dx, dy, d;
        if (x >= keys[i].l && x < keys[i].l + keys[i].w && y >= keys[i].t && y < keys[i].t + keys[i].h) return i;
        dx = x - (keys[i].l + keys[i].w / 2); dy = y - (keys[i].t + keys[i].h / 2); d = dx * dx + dy * dy;
        if ((best < 0 || d < bd) && d < (long) keys[i].w * keys[i].w + (long) keys[i].h * keys[i].h) { best = i; bd = d; }
    }
    return best;
}

/* is a (na letters) found in order within b (nb letters) */
static int subseq(const char *a, int na, const char *b, int nb)
{
    int i = 0, j;
    for (j = 0; j < nb && i < na; j++) if (a[i] == b[j]) i++;
    return i == na;
}

static int dedup(const char *s, char *o)
{
    int n = 0;
    for (; *s; s++) if (!n || o[n - 1] != *s) o[n++] = *s;
    o[n] = 0;
    return n;
}

/* fits a word's letters the path: same first and last key, all letters passed in order, every corner used */
static int trace_fits(const char *w, const char *L, int nL, const char *req, int nreq)
{
    char d[64]; int n;
    if (strlen(w) >= 60) return 0;
    n = dedup(w, d);
    return n && d[0] == L[0] && d[n - 1] == L[nL - 1] && subseq(d, n, L, nL) && subseq(req, nreq, d, n);
}

static int trace_cmp_en(const void *a, const void *b) { return en_cmp(a, b); }

static int recognize(u16 key, int *px, int *py, int np, int caps)
{
    static int hits[MAXLEX];
    char L[256], req[256], w[64]; int nL = 0, nreq = 0, i, j, e, nh = 0, step, ki[1024], kw;
    clear_action();
    if (np > 1024) np = 1024;
    for (i = 0; i < np; i++) {
        ki[i] = key_at(px[i], py[i]);
        if (key && ki[i] >= 0 && (!strchr("aeiouv", keys[ki[i]].c) || px[i] < keys[ki[i]].l || px[i] >= keys[ki[i]].l + keys[ki[i]].w
                || py[i] < keys[ki[i]].t || py[i] >= keys[ki[i]].t + keys[ki[i]].h)) ki[i] = -1;   /* the vowel overlay: the vowel under the finger */
        if (ki[i] >= 0 && (!nL || L[nL - 1] != keys[ki[i]].c) && nL < 250) L[nL++] = keys[ki[i]].c;
    }
    L[nL] = 0;
    if (key && key < 128 && isletter(key)) {   /* a trace over the vowel overlay adds to the spelling */
        memmove(L + 1, L, nL + 1); L[0] = (char) lower(key); nL++;
    }
    if (key) {
        for (i = 0; i < nL && inlen < MAXIN; i++) in[inlen++] = L[i];
        return decode();
    }
    ncand = 0; nspell = 0;
    if (!nL) { clear_input(); render(); return 0; }
    /* corners: keys where the path turns by more than about 60 degrees */
    kw = nkeys ? keys[0].w : 40;
    step = kw / 2 > 4 ? kw / 2 : 4;
    req[nreq++] = L[0];
    for (i = 1; i + 1 < np; i++) {
        int a = i, b = i; long ax, ay, bx, by, dot, la, lb;
        while (a > 0 && abs(px[a] - px[i]) + abs(py[a] - py[i]) < step) a--;
        while (b < np - 1 && abs(px[b] - px[i]) + abs(py[b] - py[i]) < step) b++;
        ax = px[i] - px[a]; ay = py[i] - py[a]; bx = px[b] - px[i]; by = py[b] - py[i];
        la = ax * ax + ay * ay; lb = bx * bx + by * by;
        if (!la || !lb || ki[i] < 0) continue;
        dot = ax * bx + ay * by;
        if (dot <= 0 || 4 * dot * dot < la * lb) {
            char c = keys[ki[i]].c;
            if (req[nreq - 1] != c && nreq < 250) req[nreq++] = c;
            while (i + 1 < np - 1 && ki[i + 1] == ki[i]) i++;
        }
    }
    if (req[nreq - 1] != L[nL - 1]) req[nreq++] = L[nL - 1];
    if (trace_type == 2) {
        for (e = 0; e < nlex; e++) {
            int k = 0;
            for (j = 0; j < lex[e].n && k < 56; j++) k += snprintf(w + k, sizeof w - k, "%s", syl[lex[e].sy[j]]);
            if (trace_fits(w, L, nL, req, nreq)) hits[nh++] = e;
        }
        qsort(hits, nh, sizeof(int), by_len_prio);
        for (i = 0; i < nh && ncand < 60; i++) add_cand(lex[hits[i]].t, lex[hits[i]].n, ALL, lex[hits[i]].sy, lex[hits[i]].n, lex[hits[i]].src, 5, hits[i]);
    } else {
        for (i = 0; i < nen; i++) if (trace_fits(en[i].w, L, nL, req, nreq)) hits[nh++] = i;
        qsort(hits, nh, sizeof(int), trace_cmp_en);
        for (i = 0; i < nh && ncand < 60; i++) {
            strcpy(w, en[hits[i]].w);
            if (caps == 1) w[0] = (char) upper(w[0]);
            else if (caps > 1) for (j = 0; w[j]; j++) w[j] = (char) upper(w[j]);
            add_ascii(w, ALL, 5);
        }
    }
    if (!ncand) add_ascii(L, ALL, 5);
    /* the spelling of the best fit becomes the input */
    inlen = 0; nfx = 0; spell_end = 0;
    if (cand[0].ns) {
        for (i = 0; i < cand[0].ns; i++) {
            const char *s = syl[cand[0].sy[i]];
            if (i && strchr("aeo", s[0]) && inlen < MAXIN) in[inlen++] = '\'';
            for (j = 0; s[j] && inlen < MAXIN; j++) in[inlen++] = s[j];
        }
    } else for (i = 0; i < cand[0].tn && inlen < MAXIN; i++) in[inlen++] = (char) cand[0].t[i];
    latin_in = trace_type != 2;
    if (is_py() && !latin_in) seg(); else ntok = 0;
    render();
    return ncand;
}

/* ---------- handwriting ---------- */
static long isq(long v)
{
    long r = v, x;
    if (v <= 0) return 0;
    for (x = v / 2 + 1; x < r; x = (x + v / x) / 2) r = x;
    return r;
}

static int dir8(long dx, long dy)   /* 0 E, 1 SE, 2 S, 3 SW, 4 W, 5 NW, 6 N, 7 NE (y grows down) */
{
    long ax = labs(dx), ay = labs(dy);
    if (ay * 5 <= ax * 2) return dx >= 0 ? 0 : 4;
    if (ax * 5 <= ay * 2) return dy >= 0 ? 2 : 6;
    if (dy > 0) return dx > 0 ? 1 : 3;
    return dx > 0 ? 7 : 5;
}

/* one stroke as h s p n z (plus o loop, c curve, d dot) */
static char stroke_class(int s, int size)
{
    static const char straight[8] = { 'h', 'n', 's', 'p', 'h', 'p', 's', 'h' };
    const short *x = hx + hst[s], *y = hy + hst[s];
    int n = hln[s], i, minx = x[0], maxx = x[0], miny = y[0], maxy = y[0], ext, stepv, dirs[512], nd = 0, sharp = 0, turn = 0, tail = 0;
    long lens[512], total = 0, path = 0, ax = x[0], ay = y[0];
    for (i = 1; i < n; i++) {
        minx = x[i] < minx ? x[i] : minx; maxx = x[i] > maxx ? x[i] : maxx;
        miny = y[i] < miny ? y[i] : miny; maxy = y[i] > maxy ? y[i] : maxy;
        path += isq((long) (x[i] - x[i - 1]) * (x[i] - x[i - 1]) + (long) (y[i] - y[i - 1]) * (y[i] - y[i - 1]));
    }
    ext = maxx - minx > maxy - miny ? maxx - minx : maxy - miny;
    if (ext * 6 < size || ext < 12) return 'd';
    if (isq((long) (x[n - 1] - x[0]) * (x[n - 1] - x[0]) + (long) (y[n - 1] - y[0]) * (y[n - 1] - y[0])) * 5 < ext && path > 2 * ext) return 'o';
    stepv = ext / 6 > 3 ? ext / 6 : 3;
    for (i = 1; i < n && nd < 512; i++) {
        long dx = x[i] - ax, dy = y[i] - ay, d = isq(dx * dx + dy * dy);
        if (d < stepv && i < n - 1) continue;
        if (d < stepv / 2) break;
        {
            int dr = dir8(dx, dy);
            if (nd && dirs[nd - 1] == dr) lens[nd - 1] += d; else { dirs[nd] = dr; lens[nd++] = d; }
        }
        total += d; ax = x[i]; ay = y[i];
    }
    if (!nd) return 'd';
    for (i = 1; i < nd; i++) {
        int df = ((dirs[i] - dirs[i - 1] + 12) % 8) - 4;
        turn += abs(df);
        if (abs(df) >= 2) { sharp++; if (!tail) tail = i; }
    }
    if (!sharp && turn >= 3) return 'c';
    if (!sharp) return straight[dir8(x[n - 1] - x[0], y[n - 1] - y[0])];
    {
        long after = 0;
        for (i = tail; i < nd; i++) after += lens[i];
        if (dirs[0] == 2 && after * 4 < total) return 's';    /* a vertical stroke ending in a hook */
    }
    return 'z';
}

/* sine of an angle in degrees (Bhaskara's approximation, no libm) */
static float bsin(float d)
{
    float a;
    while (d > 180) d -= 360;
    while (d < -180) d += 360;
    a = d < 0 ? -d : d;
    a = 4 * a * (180 - a) / (40500 - a * (180 - a));
    return d < 0 ? -a : a;
}

static int sub_cost(char a, char b, int hanzi)
{
    if (hanzi && a == 'd') a = 'n';
    if (a == b) return 0;
    if ((strchr("coz", a) && strchr("coz", b)) || (strchr("dnp", a) && strchr("dnp", b) && (a == 'd' || b == 'd'))) return 1;
    return 2;
}

static int hw_allowed(const HwEnt *h)
{
    int set = hwset ? hwset : 0x7f;
    if (h->tab == 1) return set & 0x21;
    if (h->tab == 2) return set & (isdig(h->ch) ? 4 : 2);
    return set & (h->ch < 128 ? 0x10 : 0x8);
}

static int hw_cost[MAXHW];
static int hw_cmp(const void *a, const void *b)
{
    int x = *(const int *) a, y = *(const int *) b;
    if (hw_cost[x] != hw_cost[y]) return hw_cost[x] - hw_cost[y];
    if (hw[x].tab != hw[y].tab) return hw[x].tab - hw[y].tab;
    return x - y;
}

/* the characters whose stroke codes are nearest the strokes given, best first; returns how many */
static int hwr_rank(int adapt, int angle, u16 *out, int max)
{
    static int order[MAXHW];
    char code[128]; int nc = 0, i, j, k, minx = 1 << 30, miny = 1 << 30, maxx = -(1 << 30), maxy = -(1 << 30), size, n = 0;
    angle -= 90 * ((angle + (angle < 0 ? -45 : 45)) / 90);    /* the tilt from the nearest upright screen side */
    if (adapt && angle && npts) {     /* undo the tilt: a device turned clockwise gives a negative angle */
        float sn = bsin((float) -angle), cs = bsin((float) (90 - angle)), cx = 0, cy = 0;
        for (i = 0; i < npts; i++) { cx += hx[i]; cy += hy[i]; }
        cx /= npts; cy /= npts;
        for (i = 0; i < npts; i++) {
            float dx = hx[i] - cx, dy = hy[i] - cy;
            hx[i] = (short) (cx + dx * cs - dy * sn); hy[i] = (short) (cy + dx * sn + dy * cs);
        }
    }
    for (i = 0; i < npts; i++) {
        minx = hx[i] < minx ? hx[i] : minx; maxx = hx[i] > maxx ? hx[i] : maxx;
        miny = hy[i] < miny ? hy[i] : miny; maxy = hy[i] > maxy ? hy[i] : maxy;
    }
    size = npts ? (maxx - minx > maxy - miny ? maxx - minx : maxy - miny) : 0;
    for (i = 0; i < nstroke && nc < 127; i++) if (hln[i] > 0) code[nc++] = stroke_class(i, size);
    code[nc] = 0;
    for (k = 0; k < nhw; k++) {
        int L = (int) strlen(hw[k].code), d[129], prev, hanzi = hw[k].tab == 1;
        if (!hw_allowed(&hw[k])) { hw_cost[k] = 1 << 29; continue; }
        for (j = 0; j <= L; j++) d[j] = 2 * j;
        for (i = 1; i <= nc; i++) {
            prev = d[0]; d[0] = 2 * i;
            for (j = 1; j <= L; j++) {
                int cur = d[j], v = prev + sub_cost(code[i - 1], hw[k].code[j - 1], hanzi);
                if (d[j] + 2 < v) v = d[j] + 2;
                if (d[j - 1] + 2 < v) v = d[j - 1] + 2;
                d[j] = v; prev = cur;
            }
        }
        hw_cost[k] = d[L];
    }
    for (k = 0; k < nhw; k++) order[k] = k;
    qsort(order, nhw, sizeof(int), hw_cmp);
    for (k = 0; k < nhw && n < max; k++) {
        int dup = 0;
        if (hw_cost[order[k]] >= 1 << 29) break;
        for (j = 0; j < n; j++) if (out[j] == hw[order[k]].ch) dup = 1;
        if (!dup) out[n++] = hw[order[k]].ch;
    }
    nstroke = 0; npts = 0;
    return n;
}

/* ---------- JNI ---------- */
#define J(ret, name) JNIEXPORT ret JNICALL Java_com_quararex_input_IMEService_##name
#define LOCK pthread_mutex_lock(&mu)
#define UNLOCK pthread_mutex_unlock(&mu)

static jstring jstr(JNIEnv *env, const u16 *t, int n) { return (*env)->NewString(env, t, n); }
static jstring jascii(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s); }

static int jtext(JNIEnv *env, jstring s, u16 *o, int max)
{
    int n;
    if (!s) return 0;
    n = (*env)->GetStringLength(env, s);
    if (n > max) n = max;
    (*env)->GetStringRegion(env, s, 0, n, o);
    return n;
}

static void jpath(JNIEnv *env, jbyteArray a, char *o, int max)
{
    int n = a ? (*env)->GetArrayLength(env, a) : 0;
    if (n > max - 1) n = max - 1;
    if (n) (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) o);
    o[n] = 0;
}

static short sfield(JNIEnv *env, jobject o, const char *name)
{
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "S");
    return f ? (*env)->GetShortField(env, o, f) : 0;
}

/* the int behind a java.io.FileDescriptor: "descriptor" on Android, "fd" on a desktop JVM */
static int fd_int(JNIEnv *env, jobject fd)
{
    jclass c = (*env)->GetObjectClass(env, fd);
    jfieldID f = (*env)->GetFieldID(env, c, "descriptor", "I");
    if (!f) { (*env)->ExceptionClear(env); f = (*env)->GetFieldID(env, c, "fd", "I"); }
    if (!f) { (*env)->ExceptionClear(env); return -1; }
    return (*env)->GetIntField(env, fd, f);
}

J(jboolean, nativeOpenResource)(JNIEnv *env, jclass cls, jobjectArray res, jbyteArray usr)
{
    static const char *order[] = { "py.dat", "dict_single.dat", "dict_word.dat", "en.dat", "tpy.dat", "name.dat", "mars.dat",
                                   "en_pred.dat", "chs_cht_map.dat", "hwr1.dat", "hwr2.dat", "hwr3.dat" };
    char *buf[12] = { 0 }; int n = res ? (*env)->GetArrayLength(env, res) : 0, i, k, ok = 0;
    (void) cls;
    LOCK;
    for (i = 0; i < n; i++) {
        jobject r = (*env)->GetObjectArrayElement(env, res, i), fd; jclass rc; const char *nm; jstring js; int d;
        jlong off, len;
        if (!r) continue;
        rc = (*env)->GetObjectClass(env, r);
        fd = (*env)->GetObjectField(env, r, (*env)->GetFieldID(env, rc, "fd", "Ljava/io/FileDescriptor;"));
        off = (*env)->GetLongField(env, r, (*env)->GetFieldID(env, rc, "offset", "J"));
        len = (*env)->GetLongField(env, r, (*env)->GetFieldID(env, rc, "length", "J"));
        js = (jstring) (*env)->GetObjectField(env, r, (*env)->GetFieldID(env, rc, "name", "Ljava/lang/String;"));
        if (!fd || !js || len < 0 || len > (64 << 20)) continue;
        d = fd_int(env, fd);
        nm = (*env)->GetStringUTFChars(env, js, NULL);
        for (k = 0; k < 12; k++) if (!strcmp(nm, order[k]) && !buf[k]) {
            long got = 0; ssize_t m;
            buf[k] = malloc(len + 1);
            while (got < len && (m = pread(d, buf[k] + got, len - got, off + got)) > 0) got += m;
            buf[k][got] = 0;
        }
        (*env)->ReleaseStringUTFChars(env, js, nm);
    }
    nsyl = nlex = nen = nbi = ncv = nmars = nsur = nhw = nsym = 0;
    memset(t9, 0, sizeof t9);
    for (k = 0; k < 12; k++) if (buf[k]) { load_dict(order[k], buf[k]); free(buf[k]); ok++; }
    for (i = 0; i < nsur; i++) {  /* surname readings the lists lack are words too */
        int e = -1, j;
        for (j = 0; j < nlex; j++) if (lex[j].n == sur[i].n && !memcmp(lex[j].t, sur[i].t, sur[i].n * 2) && !memcmp(lex[j].sy, sur[i].sy, sur[i].n * 2)) e = j;
        if (e < 0) add_entry(sur[i].t, sur[i].n, sur[i].sy, sur[i].n, 0, 1000 - i);
    }
    jpath(env, usr, upath, sizeof upath - 16);
    load_user_files();
    clear_input(); clear_action(); render();
    UNLOCK;
    return ok == 12;
}

J(jboolean, nativeClose)(JNIEnv *env, jclass cls)
{
    (void) env; (void) cls;
    LOCK; save_src("user.dat", USER); save_en_user(); clear_input(); UNLOCK;
    return JNI_TRUE;
}

J(void, nativeReset)(JNIEnv *env, jclass cls) { (void) env; (void) cls; LOCK; clear_input(); clear_action(); render(); UNLOCK; }

J(jint, nativeCompose)(JNIEnv *env, jclass cls, jchar ch, jint action)
{
    int r; (void) env; (void) cls;
    LOCK; r = compose(ch, action); UNLOCK;
    return r;
}

J(jint, nativeChoose)(JNIEnv *env, jclass cls, jint idx, jint type)
{
    int r; (void) env; (void) cls;
    LOCK; r = choose(idx, type); UNLOCK;
    return r;
}

/* committed text belongs to the action that made it and is handed out once */
J(jstring, nativeGetCommitted)(JNIEnv *env, jclass cls)
{
    jstring s; (void) cls;
    LOCK; s = jstr(env, com, ncom); ncom = 0; UNLOCK;
    return s;
}

J(jstring, nativeGetOriCommitted)(JNIEnv *env, jclass cls) { (void) cls; return jascii(env, ""); }

J(jint, nativeGetCandidateNum)(JNIEnv *env, jclass cls, jint mode) { (void) env; (void) cls; (void) mode; return ncand; }

/* the candidate bar asks with its input type and gets the plain text; the drag list asks with other kinds */
J(jstring, nativeGetCandidate)(JNIEnv *env, jclass cls, jint idx, jint kind)
{
    u16 o[MAXT * 2]; int n = 0; (void) cls;
    LOCK;
    if (idx >= 0 && idx < ncand) {
        if (kind >= 1 && kind <= 3 && (kind != itype || idx == drag_idx)) { drag_idx = idx; n = variant(&cand[idx], kind, o); }
        else n = outform(cand[idx].t, cand[idx].tn, o);
    }
    UNLOCK;
    return jstr(env, o, n);
}

J(void, nativeSetParameter)(JNIEnv *env, jclass cls, jint type, jint value)
{
    (void) env; (void) cls;
    LOCK;
    if (type >= 0 && type < 32) {
        int old = params[type];
        params[type] = value;
        if ((type == 2 || type == 6 || type == 15) && old != value && inlen) decode();
    }
    UNLOCK;
}

J(jint, nativeGetParameter)(JNIEnv *env, jclass cls, jint type) { (void) env; (void) cls; return type >= 0 && type < 32 ? params[type] : 0; }

J(jint, nativeGetCandidateInformation)(JNIEnv *env, jclass cls, jint idx, jint what)
{
    int r = 0; (void) env; (void) cls;
    LOCK;
    if (idx >= 0 && idx < ncand) r = what == 1 ? cand[idx].bits : what == 2 ? cand[idx].type : 0;
    UNLOCK;
    return r;
}

J(jint, nativeRecognize)(JNIEnv *env, jclass cls, jchar key, jobjectArray pts, jint len, jint caps)
{
    static int px[1024], py[1024];
    int n = pts ? (*env)->GetArrayLength(env, pts) : 0, i, r; (void) cls;
    if (len < n) n = len;
    if (n > 1024) n = 1024;
    for (i = 0; i < n; i++) {
        jobject p = (*env)->GetObjectArrayElement(env, pts, i);
        px[i] = p ? sfield(env, p, "x") : 0; py[i] = p ? sfield(env, p, "y") : 0;
        if (p) (*env)->DeleteLocalRef(env, p);
    }
    LOCK; r = recognize(key, px, py, n, caps); UNLOCK;
    return r;
}

J(jstring, nativeGetComposing)(JNIEnv *env, jclass cls)
{
    jstring s; (void) cls;
    LOCK; s = jstr(env, comp, ncomp); UNLOCK;
    return s;
}

J(jint, nativeGetComposingInformation)(JNIEnv *env, jclass cls, jint what) { (void) env; (void) cls; return what >= 1 && what <= 5 ? info[what] : 0; }

J(jint, nativeRemoveWord)(JNIEnv *env, jclass cls, jint idx)
{
    int r; (void) env; (void) cls;
    LOCK;
    clear_action();
    if (idx >= 0 && idx < ncand && (cand[idx].bits & USER)) {
        int e = find_entry(cand[idx].t, cand[idx].tn, USER);
        if (e < 0 && cand[idx].ent >= 0 && cand[idx].ent < nlex && lex[cand[idx].ent].src == USER) e = cand[idx].ent;
        if (e >= 0) { remove_entry(e); save_src("user.dat", USER); }
        if (inlen) decode();
        else { memmove(&cand[idx], &cand[idx + 1], (ncand - idx - 1) * sizeof(Cand)); ncand--; }
    }
    r = ncand;
    UNLOCK;
    return r;
}

J(jint, nativeAssociate)(JNIEnv *env, jclass cls, jstring s)
{
    u16 t[512]; int n = jtext(env, s, t, 512), r; (void) cls;
    LOCK; clear_action(); clear_input(); r = associate(t, n); render(); UNLOCK;
    return r;
}

J(jint, nativeUpdateHotWord)(JNIEnv *env, jclass cls, jstring path)
{
    const char *p; char *b; int n = 0; (void) cls;
    if (!path) return 0;
    p = (*env)->GetStringUTFChars(env, path, NULL);
    LOCK;
    if ((b = slurp_path(p))) { n = load_words(b, HOT, 0); free(b); save_src("hotword.dat", HOT); }
    UNLOCK;
    (*env)->ReleaseStringUTFChars(env, path, p);
    return n;
}

J(void, nativeSetInputType)(JNIEnv *env, jclass cls, jint type)
{
    (void) env; (void) cls;
    LOCK;
    if (type != itype) { itype = type; nfx = 0; spell_end = 0; if (inlen) decode(); }
    UNLOCK;
}

J(jint, nativeGetCandidateSpellingNum)(JNIEnv *env, jclass cls) { (void) env; (void) cls; return nspell; }

J(jstring, nativeGetCandidateSpelling)(JNIEnv *env, jclass cls, jint i)
{
    (void) cls;
    return jascii(env, i >= 0 && i < nspell ? spell[i] : "");
}

J(jint, nativeChooseSpelling)(JNIEnv *env, jclass cls, jint i)
{
    int r; (void) env; (void) cls;
    LOCK;
    clear_action();
    if (i >= 0 && i < nspell) {
        if (spell_len[i] < 0) { params[15] = -spell_len[i]; decode(); }
        else {
            int p = base_pos() > spell_end ? base_pos() : spell_end, l = spell_len[i], j;
            while (p < inlen && in[p] == '\'') p++;
            for (j = 0; j < l && p + j < inlen; j++) in[p + j] = spell[i][j];
            if (p + l < inlen && in[p + l] != '\'' && inlen < MAXIN) { memmove(in + p + l + 1, in + p + l, inlen - p - l); in[p + l] = '\''; inlen++; }
            spell_end = p + l < inlen ? p + l + 1 : p + l;
            decode();
        }
    }
    r = ncand;
    UNLOCK;
    return r;
}

static int sym_cmp(const void *a, const void *b)
{
    const Sym *x = &sym[*(const int *) a], *y = &sym[*(const int *) b];
    return x->cnt != y->cnt ? y->cnt - x->cnt : *(const int *) a - *(const int *) b;
}

/* type >= 1000: symbols of the symbol list, else words; at most length chars, the topk most used */
J(jobjectArray, nativeGetMostFrequentWords)(JNIEnv *env, jclass cls, jint type, jint length, jint topk)
{
    static int idx[MAXLEX];
    jobjectArray a; int n = 0, i, k = 0; (void) cls;
    LOCK;
    if (topk < 0) topk = 0;
    if (type >= 1000) {
        for (i = 0; i < nsym; i++) if (sym[i].n <= length) idx[n++] = i;
        qsort(idx, n, sizeof(int), sym_cmp);
    } else {
        for (i = 0; i < nlex; i++) if (lex[i].n <= length && lex[i].n > 1) idx[n++] = i;
        qsort(idx, n, sizeof(int), by_prio);
    }
    if (n > topk) n = topk;
    a = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (i = 0; i < n && a; i++, k++) {
        jstring s = type >= 1000 ? jstr(env, sym[idx[i]].t, sym[idx[i]].n) : jstr(env, lex[idx[i]].t, lex[idx[i]].n);
        (*env)->SetObjectArrayElement(env, a, k, s);
        (*env)->DeleteLocalRef(env, s);
    }
    UNLOCK;
    return a;
}

/* 0 when learned (or known), 1 when the name can't be spelled */
J(jint, nativeLearnContactWord)(JNIEnv *env, jclass cls, jstring name, jstring spelling)
{
    u16 t[MAXW + 2]; short sy[MAXW]; char line[200], w[64], py[120] = ""; int n = jtext(env, name, t, MAXW + 1), tn, ns, cnt, r = 1;
    const char *sp;
    (void) cls;
    if (n < 1 || n > MAXW) return 1;
    if (spelling) { sp = (*env)->GetStringUTFChars(env, spelling, NULL); snprintf(py, sizeof py, "%s", sp); (*env)->ReleaseStringUTFChars(env, spelling, sp); }
    LOCK;
    u8enc(t, n, w, sizeof w);
    snprintf(line, sizeof line, "%s%s%s", py, py[0] ? "\t" : "", w);
    if (parse_word_line(line, t, &tn, sy, &ns, &cnt, 1)) {
        r = find_entry(t, tn, CONTACT) < 0 && add_entry(t, tn, sy, ns, CONTACT, src_prio(CONTACT, 0)) < 0;
        if (!r) save_src("contact.dat", CONTACT);
    }
    UNLOCK;
    return r;
}

static int count_src(int src)
{
    int i, n = 0;
    for (i = 0; i < nlex; i++) if (lex[i].src == src) n++;
    return n;
}

static void drop_src(int src, const char *file)
{
    int i;
    for (i = nlex - 1; i >= 0; i--) if (lex[i].src == src) remove_entry(i);
    save_src(file, src);
}

J(jint, nativeGetTotalContactWordNum)(JNIEnv *env, jclass cls) { int n; (void) env; (void) cls; LOCK; n = count_src(CONTACT); UNLOCK; return n; }
J(jint, nativeGetTotalHotWordNum)(JNIEnv *env, jclass cls) { int n; (void) env; (void) cls; LOCK; n = count_src(HOT); UNLOCK; return n; }
J(void, nativeResetContactDict)(JNIEnv *env, jclass cls) { (void) env; (void) cls; LOCK; drop_src(CONTACT, "contact.dat"); clear_input(); UNLOCK; }

J(void, nativeDelUserDict)(JNIEnv *env, jclass cls)
{
    int i; (void) env; (void) cls;
    LOCK;
    drop_src(USER, "user.dat");
    for (i = nen - 1; i >= 0; i--) { en[i].cnt = 0; if (!en[i].prio) { memmove(&en[i], &en[i + 1], (nen - i - 1) * sizeof(EWord)); nen--; } }
    for (i = nbi - 1; i >= 0; i--) { bi[i].user = 0; if (!bi[i].n) { memmove(&bi[i], &bi[i + 1], (nbi - i - 1) * sizeof(Bi)); nbi--; } }
    save_en_user();
    last_learned = -1;
    clear_input();
    UNLOCK;
}

J(jint, nativeRemoveLastLearnedWord)(JNIEnv *env, jclass cls)
{
    int r = 0; (void) env; (void) cls;
    LOCK;
    if (last_learned >= 0 && last_learned < nlex && lex[last_learned].src == USER) { remove_entry(last_learned); save_src("user.dat", USER); r = 1; }
    last_learned = -1;
    UNLOCK;
    return r;
}

/* writes the learned words to <user dir>usr_sync.dat */
J(jboolean, nativeSyncBegin)(JNIEnv *env, jclass cls, jbyteArray dict, jbyteArray usr)
{
    char dir[256], keep[256]; int ok; FILE *f; (void) cls; (void) dict;
    jpath(env, usr, dir, sizeof dir - 16);
    LOCK;
    strcpy(keep, upath);
    if (dir[0]) strcpy(upath, dir);
    save_src("usr_sync.dat", USER);
    {
        char p[300];
        userfile(p, "usr_sync.dat");
        ok = (f = fopen(p, "r")) != NULL;
        if (f) fclose(f);
    }
    strcpy(upath, keep);
    UNLOCK;
    return ok ? JNI_TRUE : JNI_FALSE;
}

J(jint, nativeSyncGetData)(JNIEnv *env, jclass cls, jbyteArray buf)
{
    char p[300]; int n, cap = buf ? (*env)->GetArrayLength(env, buf) : 0; (void) cls;
    LOCK; userfile(p, "usr_sync.dat"); UNLOCK;
    n = (int) strlen(p);
    if (n + 1 > cap) return -1;
    (*env)->SetByteArrayRegion(env, buf, 0, n + 1, (const jbyte *) p);
    return n;
}

/* the bytes name a file of words (zero-terminated), or are the words themselves */
J(jint, nativeSyncPutData)(JNIEnv *env, jclass cls, jbyteArray data)
{
    int n = data ? (*env)->GetArrayLength(env, data) : 0, r = 0; char *b, *text; (void) cls;
    if (n <= 0) return 0;
    b = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) b);
    b[n] = 0;
    LOCK;
    text = b[0] == '/' && !strchr(b, '\n') ? slurp_path(b) : NULL;
    r = load_words(text ? text : b, USER, 0);
    save_src("user.dat", USER);
    UNLOCK;
    free(text); free(b);
    return r;
}

J(jboolean, nativeSyncEnd)(JNIEnv *env, jclass cls) { (void) env; (void) cls; LOCK; save_src("user.dat", USER); clear_input(); UNLOCK; return JNI_TRUE; }

/* records the words (and the word pairs) of english text so they are offered later */
J(jint, nativeCreateUserPred)(JNIEnv *env, jclass cls, jstring text)
{
    u16 t[4096]; int n = jtext(env, text, t, 4096), i = 0, words = 0; char prev[24] = "", w[24]; (void) cls;
    LOCK;
    while (i < n) {
        int k = 0;
        if (t[i] < 128 && isletter(t[i])) {
            while (i < n && t[i] < 128 && isletter(t[i])) { if (k < 23) w[k++] = (char) lower(t[i]); i++; }
            w[k] = 0;
            if (k >= 2 && k < 23) { en_count(w, 1); if (prev[0]) bi_count(prev, w, 1); strcpy(prev, w); words++; }
            else prev[0] = 0;
        } else {
            if (t[i] == '.' || t[i] == '@') { prev[0] = (char) t[i]; prev[1] = 0; }
            else if (t[i] != ' ') prev[0] = 0;
            i++;
        }
    }
    save_en_user();
    UNLOCK;
    return words;
}

J(void, nativeSetTraceKeyboardLayout)(JNIEnv *env, jclass cls, jint type, jshort w, jshort h, jobjectArray ks, jbyte num)
{
    int n = ks ? (*env)->GetArrayLength(env, ks) : 0, i; (void) cls; (void) w; (void) h;
    if ((unsigned char) num < n) n = (unsigned char) num;
    LOCK;
    trace_type = type; nkeys = 0;
    for (i = 0; i < n && nkeys < 128; i++) {
        jobject k = (*env)->GetObjectArrayElement(env, ks, i); jstring lab; jfieldID f;
        if (!k) continue;
        f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, k), "label", "Ljava/lang/String;");
        lab = f ? (jstring) (*env)->GetObjectField(env, k, f) : NULL;
        if (lab && (*env)->GetStringLength(env, lab) > 0) {
            jchar c;
            (*env)->GetStringRegion(env, lab, 0, 1, &c);
            if (c < 128 && isletter(c)) {
                Key *kk = &keys[nkeys++];
                kk->c = (char) lower(c); kk->l = sfield(env, k, "left"); kk->t = sfield(env, k, "top");
                kk->w = sfield(env, k, "width"); kk->h = sfield(env, k, "height");
            }
        }
        (*env)->DeleteLocalRef(env, k);
    }
    UNLOCK;
}

J(void, nativeHWRClear)(JNIEnv *env, jclass cls) { (void) env; (void) cls; LOCK; nstroke = 0; npts = 0; UNLOCK; }

J(void, nativeHWRAdd)(JNIEnv *env, jclass cls, jobjectArray pts, jint len)
{
    int n = pts ? (*env)->GetArrayLength(env, pts) : 0, i; (void) cls;
    if (len < n) n = len;
    LOCK;
    if (nstroke < 128 && n > 0 && npts + n <= 4096) {
        hst[nstroke] = npts; hln[nstroke] = n;
        for (i = 0; i < n; i++) {
            jobject p = (*env)->GetObjectArrayElement(env, pts, i);
            hx[npts] = p ? sfield(env, p, "x") : 0; hy[npts] = p ? sfield(env, p, "y") : 0; npts++;
            if (p) (*env)->DeleteLocalRef(env, p);
        }
        nstroke++;
    }
    UNLOCK;
}

J(void, nativeHWRSetCharSet)(JNIEnv *env, jclass cls, jint set) { (void) env; (void) cls; hwset = set; }

/* the tilt (degrees) of the device from the gravity vector; a new character starts */
J(jint, nativeHWRSkewAngle)(JNIEnv *env, jclass cls, jfloat gx, jfloat gy, jfloat gz)
{
    float ax = gx < 0 ? -gx : gx, ay = gy < 0 ? -gy : gy, z, a; (void) env; (void) cls; (void) gz;
    LOCK; nstroke = 0; npts = 0; UNLOCK;
    if (ax == 0 && ay == 0) return 0;
    z = ax < ay ? ax / ay : ay / ax;
    a = 45 * z - z * (z - 1) * (14.02f + 3.79f * z);
    if (ax > ay) a = 90 - a;
    if (gy < 0) a = 180 - a;
    if (gx < 0) a = -a;
    return (jint) (a + (a < 0 ? -0.5f : 0.5f));
}

/* half-screen handwriting: the nearest characters become the candidates (dict info HWR) */
J(jint, nativeHWRRec)(JNIEnv *env, jclass cls, jint adapt, jint angle)
{
    u16 r[32]; int n, i; (void) env; (void) cls;
    LOCK;
    clear_action();
    if (ncand && cand[0].bits == HWR) commit(cand[0].t, cand[0].tn);   /* writing on commits the last character */
    clear_input();
    n = hwr_rank(adapt, angle, r, 24);
    for (i = 0; i < n; i++) add_cand(&r[i], 1, ALL, NULL, 0, HWR, 0, -1);
    render();
    n = ncand;
    UNLOCK;
    return n;
}

/* full-screen handwriting: the nearest characters, best first */
J(jstring, nativeHWRRecognize)(JNIEnv *env, jclass cls, jint adapt, jint angle)
{
    u16 r[24]; int n; (void) cls;
    LOCK; n = hwr_rank(adapt, angle, r, 24); UNLOCK;
    return jstr(env, r, n);
}
