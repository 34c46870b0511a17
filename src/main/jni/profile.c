/*
 * Storage.MyGetPrivateProfileString and Storage.MyWritePrivateProfileString: a key's value in a
 * [section] of an INI-style text file. Section and key names match without regard to case, and
 * blanks around names and values are dropped.
 */
#include <jni.h>
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

/* Where a key stands in the file, or where a new one goes. */
typedef struct {
    int section;             /* the section was found */
    long line_start;         /* the key's line, -1 when the key is missing */
    long line_end;           /* just past the key's line and its newline */
    const char *value;       /* the key's value, trimmed */
    size_t value_len;
    long insert_at;          /* just past the section's last line that is not blank */
} place;

/* The whole file, NUL-terminated; NULL when it can't be read. */
static char *read_file(const char *path, long *size)
{
    FILE *f = fopen(path, "rb");
    char *text = NULL;
    if (f == NULL)
        return NULL;
    if (fseek(f, 0, SEEK_END) == 0 && (*size = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0) {
        text = malloc(*size + 1);
        if (text != NULL && fread(text, 1, *size, f) != (size_t) *size) {
            free(text);
            text = NULL;
        }
        if (text != NULL)
            text[*size] = '\0';
    }
    fclose(f);
    return text;
}

static const char *trim(const char *start, const char *end, size_t *len)
{
    while (start < end && isspace((unsigned char) *start))
        start++;
    while (end > start && isspace((unsigned char) end[-1]))
        end--;
    *len = end - start;
    return start;
}

static int same_name(const char *name, size_t len, const char *wanted)
{
    return strlen(wanted) == len && strncasecmp(name, wanted, len) == 0;
}

static void locate(const char *text, long size, const char *section, const char *key, place *p)
{
    int in_section = 0;
    long pos = 0;
    p->section = 0;
    p->line_start = -1;
    p->insert_at = size;
    while (pos < size) {
        const char *line = text + pos;
        const char *newline = memchr(line, '\n', size - pos);
        const char *end = newline != NULL ? newline : text + size;
        long next = end - text + (newline != NULL ? 1 : 0);
        size_t len;
        const char *content = trim(line, end, &len);
        if (len > 0 && content[0] == '[') {
            const char *close = memchr(content, ']', len);
            const char *name = trim(content + 1, close != NULL ? close : content + len, &len);
            in_section = same_name(name, len, section);
            if (in_section) {
                p->section = 1;
                p->insert_at = next;
            }
        } else if (in_section && len > 0) {
            const char *equals = memchr(content, '=', len);
            p->insert_at = next;
            if (equals != NULL) {
                const char *name = trim(content, equals, &len);
                if (same_name(name, len, key)) {
                    p->line_start = pos;
                    p->line_end = next;
                    p->value = trim(equals + 1, end, &p->value_len);
                    return;
                }
            }
        }
        pos = next;
    }
}

JNIEXPORT jstring JNICALL Java_com_almevel_util_Storage_MyGetPrivateProfileString(
    JNIEnv *env, jclass cls, jstring jsection, jstring jkey, jstring jdefault, jstring jfile)
{
    jstring result = jdefault;
    const char *section, *key, *file;
    char *text, *value;
    long size;
    place p;
    if (jsection == NULL || jkey == NULL || jfile == NULL)
        return result;
    section = (*env)->GetStringUTFChars(env, jsection, NULL);
    key = (*env)->GetStringUTFChars(env, jkey, NULL);
    file = (*env)->GetStringUTFChars(env, jfile, NULL);
    text = read_file(file, &size);
    if (text != NULL) {
        locate(text, size, section, key, &p);
        if (p.line_start >= 0 && (value = malloc(p.value_len + 1)) != NULL) {
            memcpy(value, p.value, p.value_len);
            value[p.value_len] = '\0';
            result = (*env)->NewStringUTF(env, value);
            free(value);
        }
        free(text);
    }
    (*env)->ReleaseStringUTFChars(env, jsection, section);
    (*env)->ReleaseStringUTFChars(env, jkey, key);
    (*env)->ReleaseStringUTFChars(env, jfile, file);
    return result;
}

JNIEXPORT jint JNICALL Java_com_almevel_util_Storage_MyWritePrivateProfileString(
    JNIEnv *env, jclass cls, jstring jsection, jstring jkey, jstring jvalue, jstring jfile)
{
    int written = 0;
    const char *section, *key, *value, *file;
    char *text;
    long size = 0;
    long keep_to, resume_at;
    place p;
    FILE *f;
    if (jsection == NULL || jkey == NULL || jvalue == NULL || jfile == NULL)
        return 0;
    section = (*env)->GetStringUTFChars(env, jsection, NULL);
    key = (*env)->GetStringUTFChars(env, jkey, NULL);
    value = (*env)->GetStringUTFChars(env, jvalue, NULL);
    file = (*env)->GetStringUTFChars(env, jfile, NULL);
    text = read_file(file, &size);
    if (text == NULL) {
        size = 0;
        text = calloc(1, 1);
    }
    if (text != NULL) {
        locate(text, size, section, key, &p);
        /* The text before keep_to stays, then the key's line, then the text from resume_at. */
        keep_to = p.line_start >= 0 ? p.line_start : p.insert_at;
        resume_at = p.line_start >= 0 ? p.line_end : p.insert_at;
        f = fopen(file, "wb");
        if (f != NULL) {
            written = fwrite(text, 1, keep_to, f) == (size_t) keep_to;
            if (keep_to > 0 && text[keep_to - 1] != '\n')
                written = written && fputc('\n', f) != EOF;
            if (!p.section)
                written = written && fprintf(f, "[%s]\n", section) >= 0;
            written = written && fprintf(f, "%s=%s\n", key, value) >= 0;
            written = written && fwrite(text + resume_at, 1, size - resume_at, f) == (size_t) (size - resume_at);
            written = (fclose(f) == 0) && written;
        }
        free(text);
    }
    (*env)->ReleaseStringUTFChars(env, jsection, section);
    (*env)->ReleaseStringUTFChars(env, jkey, key);
    (*env)->ReleaseStringUTFChars(env, jvalue, value);
    (*env)->ReleaseStringUTFChars(env, jfile, file);
    return written;
}
