/*
 * Stand-in for the native PDF engine libspdf behind com.lansabex.docviewer.pdf.SPDFJNI.
 * Not the real engine: it opens the document it is handed (a file path, or the bytes read
 * through SPDFJNI.getChunkData for a stream), decrypts it with the key the caller passes the way
 * the server stand-in encrypts viewer data (AES/CTR/NoPadding, counter block n/16 for byte n
 * from 16 zero bytes, through javax.crypto.Cipher; each chunk by its own offset), counts the
 * /Type /Page objects, reads each page's /MediaBox, and renders every page as a plain white sheet.
 * Built by pom.xml with gcc into target/native/libspdf.so.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CHUNK 65536

typedef struct {
    char *data;
    long size;
    int pageCount;
    double *widths;
    double *heights;
} Doc;

typedef struct {
    Doc *doc;
    int index;
} Page;

/* the first "/MediaBox [a b c d]" between from and to; returns 1 when found */
static int mediaBox(const char *from, const char *to, double *w, double *h) {
    for (const char *p = from; p + 9 < to; p++) {
        if (memcmp(p, "/MediaBox", 9) == 0) {
            double a, b, c, d;
            const char *q = p + 9;
            while (q < to && *q != '[') q++;
            if (q < to && sscanf(q + 1, "%lf %lf %lf %lf", &a, &b, &c, &d) == 4) {
                *w = c - a;
                *h = d - b;
                return 1;
            }
        }
    }
    return 0;
}

static const char *find(const char *from, const char *to, const char *s) {
    size_t n = strlen(s);
    for (const char *p = from; p + n <= to; p++) {
        if (memcmp(p, s, n) == 0) return p;
    }
    return NULL;
}

static const char *findBack(const char *start, const char *from, const char *s) {
    size_t n = strlen(s);
    for (const char *p = from - n; p >= start; p--) {
        if (memcmp(p, s, n) == 0) return p;
    }
    return NULL;
}

/* counts the page objects ("/Type /Page", not "/Pages") and reads their sizes */
static int parse(Doc *doc) {
    const char *start = doc->data, *end = doc->data + doc->size;
    double defW = 612, defH = 792;
    const char *pages = find(start, end, "/Pages");
    if (doc->size < 5 || memcmp(start, "%PDF", 4) != 0) return 0;
    if (pages) {
        const char *objStart = findBack(start, pages, " obj");
        const char *objEnd = find(pages, end, "endobj");
        mediaBox(objStart ? objStart : pages, objEnd ? objEnd : end, &defW, &defH);
    }
    int capacity = 16;
    doc->widths = malloc(capacity * sizeof(double));
    doc->heights = malloc(capacity * sizeof(double));
    for (const char *p = start; p + 5 < end; p++) {
        if (memcmp(p, "/Type", 5) != 0) continue;
        const char *q = p + 5;
        while (q < end && (*q == ' ' || *q == '\r' || *q == '\n' || *q == '\t')) q++;
        if (q + 5 > end || memcmp(q, "/Page", 5) != 0) continue;
        char next = q + 5 < end ? q[5] : ' ';
        if ((next >= 'A' && next <= 'Z') || (next >= 'a' && next <= 'z')) continue;
        const char *objStart = findBack(start, p, " obj");
        const char *objEnd = find(q, end, "endobj");
        double w = defW, h = defH;
        mediaBox(objStart ? objStart : p, objEnd ? objEnd : end, &w, &h);
        if (doc->pageCount == capacity) {
            capacity *= 2;
            doc->widths = realloc(doc->widths, capacity * sizeof(double));
            doc->heights = realloc(doc->heights, capacity * sizeof(double));
        }
        doc->widths[doc->pageCount] = w;
        doc->heights[doc->pageCount] = h;
        doc->pageCount++;
    }
    return doc->pageCount;
}

static void freeDoc(Doc *doc) {
    if (!doc) return;
    free(doc->data);
    free(doc->widths);
    free(doc->heights);
    free(doc);
}

/* AES/CTR/NoPadding through javax.crypto of bytes that stand at offset in the file: the counter
 * starts at block offset/16 (big-endian, from 16 zero bytes); NULL on failure */
static jbyteArray decrypt(JNIEnv *env, jbyteArray bytes, jbyteArray key, jlong offset) {
    jclass cipherClass = (*env)->FindClass(env, "javax/crypto/Cipher");
    jclass keyClass = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    jclass ivClass = (*env)->FindClass(env, "javax/crypto/spec/IvParameterSpec");
    jobject cipher = (*env)->CallStaticObjectMethod(env, cipherClass,
        (*env)->GetStaticMethodID(env, cipherClass, "getInstance", "(Ljava/lang/String;)Ljavax/crypto/Cipher;"),
        (*env)->NewStringUTF(env, "AES/CTR/NoPadding"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    jobject keySpec = (*env)->NewObject(env, keyClass,
        (*env)->GetMethodID(env, keyClass, "<init>", "([BLjava/lang/String;)V"), key, (*env)->NewStringUTF(env, "AES"));
    jbyte counter[16] = {0};
    uint64_t block = (uint64_t) offset / 16;
    for (int i = 15; i >= 8; i--, block >>= 8) counter[i] = (jbyte) (block & 0xff);
    jbyteArray ivBytes = (*env)->NewByteArray(env, 16);
    (*env)->SetByteArrayRegion(env, ivBytes, 0, 16, counter);
    jobject iv = (*env)->NewObject(env, ivClass, (*env)->GetMethodID(env, ivClass, "<init>", "([B)V"), ivBytes);
    if ((*env)->ExceptionCheck(env)) return NULL;
    (*env)->CallVoidMethod(env, cipher,
        (*env)->GetMethodID(env, cipherClass, "init", "(ILjava/security/Key;Ljava/security/spec/AlgorithmParameterSpec;)V"),
        2 /* DECRYPT_MODE */, keySpec, iv);
    if ((*env)->ExceptionCheck(env)) return NULL;
    /* an offset inside a block: the key stream of the bytes before it is used up first */
    if (offset % 16) {
        (*env)->CallObjectMethod(env, cipher, (*env)->GetMethodID(env, cipherClass, "update", "([B)[B"),
            (*env)->NewByteArray(env, (jsize) (offset % 16)));
    }
    jbyteArray plain = (*env)->CallObjectMethod(env, cipher,
        (*env)->GetMethodID(env, cipherClass, "doFinal", "([B)[B"), bytes);
    if ((*env)->ExceptionCheck(env)) return NULL;
    return plain;
}

/* takes the (decrypted) bytes, parses them; 0 when they hold no pages */
static jlong openDoc(JNIEnv *env, jbyteArray bytes) {
    if (!bytes) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    Doc *doc = calloc(1, sizeof(Doc));
    doc->size = (*env)->GetArrayLength(env, bytes);
    doc->data = malloc(doc->size + 1);
    (*env)->GetByteArrayRegion(env, bytes, 0, (jsize) doc->size, (jbyte *) doc->data);
    if (parse(doc) <= 0) {
        freeDoc(doc);
        return 0;
    }
    return (jlong) (intptr_t) doc;
}

JNIEXPORT void JNICALL Java_com_lansabex_docviewer_pdf_SPDFJNI_initLibrary(JNIEnv *env, jclass cls, jint maxBlockSize, jboolean debug) {
}

JNIEXPORT void JNICALL Java_com_lansabex_docviewer_pdf_SPDFJNI_destroyLibrary(JNIEnv *env, jclass cls) {
}

JNIEXPORT jlong JNICALL Java_com_lansabex_docviewer_pdf_SPDFJNI_loadDocument(JNIEnv *env, jclass cls, jstring path, jstring url, jbyteArray key, jboolean enableRead) {
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (!f) return 0;
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *buffer = malloc(size > 0 ? size : 1);
    size_t read = fread(buffer, 1, size, f);
    fclose(f);
    jbyteArray bytes = (*env)->NewByteArray(env, (jsize) read);
    (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) read, (jbyte *) buffer);
    free(buffer);
    return openDoc(env, key ? decrypt(env, bytes, key, 0) : bytes);
}

/* the bytes come from the Java side, chunk by chunk, through SPDFJNI.getChunkData(id, offset, length);
 * each chunk is decrypted by its own offset */
JNIEXPORT jlong JNICALL Java_com_lansabex_docviewer_pdf_SPDFJNI_loadDocumentStream(JNIEnv *env, jclass cls, jint handle, jlong fileSize, jbyteArray key) {
    if (fileSize <= 0) return 0;
    jmethodID getChunk = (*env)->GetStaticMethodID(env, cls, "getChunkData", "(IJJ)[B");
    jbyteArray bytes = (*env)->NewByteArray(env, (jsize) fileSize);
    for (jlong offset = 0; offset < fileSize; offset += CHUNK) {
        jlong length = fileSize - offset < CHUNK ? fileSize - offset : CHUNK;
        jbyteArray chunk = (*env)->CallStaticObjectMethod(env, cls, getChunk, handle, offset, length);
        if ((*env)->ExceptionCheck(env) || !chunk || (*env)->GetArrayLength(env, chunk) != length) {
            (*env)->ExceptionClear(env);
            return 0;
        }
        if (key && !(chunk = decrypt(env, chunk, key, offset))) {
            (*env)->ExceptionClear(env);
            return 0;
        }
        jbyte *data = (*env)->GetByteArrayElements(env, chunk, NULL);
        (*env)->SetByteArrayRegion(env, bytes, (jsize) offset, (jsize) length, data);
        (*env)->ReleaseByteArrayElements(env, chunk, data, JNI_ABORT);
        (*env)->DeleteLocalRef(env, chunk);
    }
    return openDoc(env, bytes);
}

JNIEXPORT void JNICALL Java_com_lansabex_docviewer_pdf_SPDFJNI_closeDocument(JNIEnv *env, jclass cls, jlong handle) {
    freeDoc((Doc *) (intptr_t) handle);
}

JNIEXPORT void JNICALL Java_com_lansabex_docviewer_pdf_SPDFJNI_closeDocumentStream(JNIEnv *env, jclass cls, jlong handle) {
    freeDoc((Doc *) (intptr_t) handle);
}

JNIEXPORT jint JNICALL Java_com_lansabex_docviewer_pdf_SPDFJNI_getPageCount(JNIEnv *env, jclass cls, jlong handle) {
    return ((Doc *) (intptr_t) handle)->pageCount;
}

JNIEXPORT jint JNICALL Java_com_lansabex_docviewer_pdf_SPDFJNI_getPageCountStream(JNIEnv *env, jclass cls, jlong handle) {
    return ((Doc *) (intptr_t) handle)->pageCount;
}

JNIEXPORT jlong JNICALL Java_com_lansabex_docviewer_pdf_SPDFJNI_loadPage(JNIEnv *env, jclass cls, jlong handle, jint index) {
    Doc *doc = (Doc *) (intptr_t) handle;
    if (index < 0 || index >= doc->pageCount) return 0;
    Page *page = malloc(sizeof(Page));
    page->doc = doc;
    page->index = index;
    return (jlong) (intptr_t) page;
}

JNIEXPORT jlong JNICALL Java_com_lansabex_docviewer_pdf_SPDFJNI_loadPageStream(JNIEnv *env, jclass cls, jlong handle, jint index) {
    return Java_com_lansabex_docviewer_pdf_SPDFJNI_loadPage(env, cls, handle, index);
}

JNIEXPORT void JNICALL Java_com_lansabex_docviewer_pdf_SPDFJNI_closePage(JNIEnv *env, jclass cls, jlong handle) {
    free((Page *) (intptr_t) handle);
}

JNIEXPORT jdouble JNICALL Java_com_lansabex_docviewer_pdf_SPDFJNI_getPageWidth(JNIEnv *env, jclass cls, jlong handle) {
    Page *page = (Page *) (intptr_t) handle;
    return page->doc->widths[page->index];
}

JNIEXPORT jdouble JNICALL Java_com_lansabex_docviewer_pdf_SPDFJNI_getPageHeight(JNIEnv *env, jclass cls, jlong handle) {
    Page *page = (Page *) (intptr_t) handle;
    return page->doc->heights[page->index];
}

/* a plain page: the bitmap is filled white */
static jint erase(JNIEnv *env, jobject bitmap) {
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "eraseColor", "(I)V"), (jint) 0xFFFFFFFF);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lansabex_docviewer_pdf_SPDFJNI_renderPageBitmap565(JNIEnv *env, jclass cls, jobject bitmap, jint bitmapWidth, jint bitmapHeight, jlong page, jint pageWidth, jint pageHeight, jint rotate) {
    return erase(env, bitmap);
}

JNIEXPORT jint JNICALL Java_com_lansabex_docviewer_pdf_SPDFJNI_renderTileBitmap565(JNIEnv *env, jclass cls, jobject bitmap, jint bitmapWidth, jint bitmapHeight, jlong page, jint left, jint top, jint pageWidth, jint pageHeight, jint rotate) {
    return erase(env, bitmap);
}
