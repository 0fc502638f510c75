/* Stand-in for the Windows libraries unp55.dll and jnms.dll behind com.prinodex.share.Nms: operating-system services,
   Blowfish (handed on to the JDK), no hardware key, no PDF viewer host; the recording access and the engine handed on
   to the Java stand-in com.prinodex.standin.Engine. */
#include <jni.h>
#include <ctype.h>
#include <fcntl.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <sys/file.h>
#include <sys/stat.h>
#include <sys/statfs.h>
#include <sys/statvfs.h>

#define NMS(type, name) JNIEXPORT type JNICALL Java_com_prinodex_share_Nms_##name
#define FAILED (*env)->ExceptionCheck(env)

static jbyteArray _bfKey;

static jobject call(JNIEnv *env, const char *cls, const char *name, const char *sig, jint arg)
{
	jclass c = (*env)->FindClass(env, cls);
	return c ? (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, name, sig), arg) : NULL;
}

/* the JDK's pattern of the default locale's short date (style 3 = DateFormat.SHORT) or time */
static void pattern(JNIEnv *env, const char *name, char *out, int size)
{
	jobject fmt = call(env, "java/text/DateFormat", name, "(I)Ljava/text/DateFormat;", 3);
	jstring p = (*env)->CallObjectMethod(env, fmt,
		(*env)->GetMethodID(env, (*env)->FindClass(env, "java/text/SimpleDateFormat"), "toPattern", "()Ljava/lang/String;"));
	const char *s = (*env)->GetStringUTFChars(env, p, NULL);
	snprintf(out, size, "%s", s);
	(*env)->ReleaseStringUTFChars(env, p, s);
}

/* the first separator between the fields of a pattern, '/' if none is plain ASCII */
static char separator(const char *p)
{
	for (; *p; p++)
		if ((*p & 0x80) == 0 && !isalpha(*p) && *p != ' ' && *p != '\'')
			return *p;
	return '/';
}

static void put(JNIEnv *env, jbyteArray buf, const char *s)
{
	jsize n = (*env)->GetArrayLength(env, buf);
	jsize len = (jsize) strlen(s) < n ? (jsize) strlen(s) + 1 : n;
	(*env)->SetByteArrayRegion(env, buf, 0, len, (const jbyte *) s);
}

/* Control panel short date as "MM/dd/yyyy" in the order of the locale, and its separator */
NMS(void, dateFormat)(JNIEnv *env, jclass c, jbyteArray fmt, jbyteArray sep)
{
	char p[64], out[32] = "", s[2];
	pattern(env, "getDateInstance", p, sizeof p);
	s[0] = separator(p);
	s[1] = 0;
	for (char *f = p; *f && strlen(out) < 10; f++)
		if (strchr("yMd", *f) && (f == p || f[-1] != *f))
		{
			if (*out)
				strcat(out, s);
			strcat(out, *f == 'y' ? "yyyy" : *f == 'M' ? "MM" : "dd");
		}
	put(env, fmt, out);
	put(env, sep, s);
}

/* am and pm strings, the time separator; 1 for a 24-hour clock */
NMS(jint, timeFormat)(JNIEnv *env, jclass c, jbyteArray am, jbyteArray pm, jbyteArray sep)
{
	char p[64], s[2];
	jobjectArray ampm = (*env)->CallObjectMethod(env, call(env, "java/text/DateFormatSymbols", "getInstance",
		"()Ljava/text/DateFormatSymbols;", 0), (*env)->GetMethodID(env,
		(*env)->FindClass(env, "java/text/DateFormatSymbols"), "getAmPmStrings", "()[Ljava/lang/String;"));
	jbyteArray bufs[2] = {am, pm};
	for (int i = 0; i < 2; i++)
	{
		jstring str = (*env)->GetObjectArrayElement(env, ampm, i);
		const char *t = (*env)->GetStringUTFChars(env, str, NULL);
		put(env, bufs[i], t);
		(*env)->ReleaseStringUTFChars(env, str, t);
	}
	pattern(env, "getTimeInstance", p, sizeof p);
	s[0] = separator(p);
	s[1] = 0;
	put(env, sep, s);
	return strpbrk(p, "Hk") != NULL;
}

/* Blowfish in place on whole 8-byte blocks, with the JDK's "Blowfish/ECB/NoPadding" (mode 1 encrypt, 2 decrypt) */
static jint blowfish(JNIEnv *env, jbyteArray msg, jint len, jint mode)
{
	jint n = len & ~7;
	if (_bfKey == NULL || n <= 0)
		return len;
	jclass ks = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
	jobject key = (*env)->NewObject(env, ks, (*env)->GetMethodID(env, ks, "<init>", "([BLjava/lang/String;)V"),
		_bfKey, (*env)->NewStringUTF(env, "Blowfish"));
	jclass cc = (*env)->FindClass(env, "javax/crypto/Cipher");
	jobject cipher = (*env)->CallStaticObjectMethod(env, cc,
		(*env)->GetStaticMethodID(env, cc, "getInstance", "(Ljava/lang/String;)Ljavax/crypto/Cipher;"),
		(*env)->NewStringUTF(env, "Blowfish/ECB/NoPadding"));
	if (FAILED)
		return -1;
	(*env)->CallVoidMethod(env, cipher, (*env)->GetMethodID(env, cc, "init", "(ILjava/security/Key;)V"), mode, key);
	if (FAILED)
		return -1;
	(*env)->CallIntMethod(env, cipher, (*env)->GetMethodID(env, cc, "doFinal", "([BII[BI)I"), msg, 0, n, msg, 0);
	return FAILED ? -1 : len;
}

NMS(void, bfInit)(JNIEnv *env, jclass c, jbyteArray key, jint len)
{
	jbyte k[56];
	if (_bfKey != NULL)
		(*env)->DeleteGlobalRef(env, _bfKey);
	len = len < 56 ? len : 56;
	(*env)->GetByteArrayRegion(env, key, 0, len, k);
	_bfKey = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, _bfKey, 0, len, k);
	_bfKey = (*env)->NewGlobalRef(env, _bfKey);
}

NMS(jint, bfDecrypt)(JNIEnv *env, jclass c, jbyteArray msg, jint len) { return blowfish(env, msg, len, 2); }
NMS(jint, bfEncrypt)(JNIEnv *env, jclass c, jbyteArray msg, jint len) { return blowfish(env, msg, len, 1); }

static const char *chars(JNIEnv *env, jstring s, char *buf, int size)
{
	const char *t = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", t);
	(*env)->ReleaseStringUTFChars(env, s, t);
	return buf;
}

/* "-w" makes a file read-only, anything else ("+w", "") makes it writable */
NMS(jint, chmod)(JNIEnv *env, jclass c, jstring fn, jstring attrib)
{
	char f[4096], a[8];
	struct stat st;
	if (stat(chars(env, fn, f, sizeof f), &st) != 0)
		return -1;
	return chmod(f, strcmp(chars(env, attrib, a, sizeof a), "-w") == 0 ? st.st_mode & ~0222 : st.st_mode | S_IWUSR);
}

NMS(void, chdir)(JNIEnv *env, jclass c, jstring fn)
{
	char f[4096];
	if (chdir(chars(env, fn, f, sizeof f)) != 0)
		perror(f);
}

/* res[0] total bytes, res[1] bytes free to the user; both 0 if the drive or folder is not found */
NMS(void, freeSpace)(JNIEnv *env, jclass c, jstring drive, jdoubleArray res)
{
	char f[4096];
	struct statvfs st;
	jdouble r[2] = {0, 0};
	if (statvfs(chars(env, drive, f, sizeof f), &st) == 0)
	{
		r[0] = (jdouble) st.f_blocks * st.f_frsize;
		r[1] = (jdouble) st.f_bavail * st.f_frsize;
	}
	(*env)->SetDoubleArrayRegion(env, res, 0, 2, r);
}

NMS(jint, isFAT)(JNIEnv *env, jclass c, jstring fn)
{
	char f[4096];
	struct statfs st;
	return statfs(chars(env, fn, f, sizeof f), &st) == 0 && st.f_type == 0x4d44;	/* MSDOS_SUPER_MAGIC */
}

/* single-instance lock: an exclusive flock on a fresh descriptor, refused (-1) while any other holds it */
NMS(jint, lock)(JNIEnv *env, jclass c, jstring fname)
{
	char f[4096];
	int fd = open(chars(env, fname, f, sizeof f), O_RDWR | O_CREAT | O_CLOEXEC, 0666);
	if (fd >= 0 && flock(fd, LOCK_EX | LOCK_NB) != 0)
	{
		close(fd);
		fd = -1;
	}
	return fd;
}

NMS(jint, unlock)(JNIEnv *env, jclass c, jint fh) { return fh < 0 ? -1 : close(fh); }

/* milliseconds since the machine started */
NMS(jint, getTickCount)(JNIEnv *env, jclass c)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return (jint) (t.tv_sec * 1000 + t.tv_nsec / 1000000);
}

/* the hardware key is never present: stage 1 (looking for the key), status -1 (not found) */
NMS(void, rgb)(JNIEnv *env, jclass c, jintArray r)
{
	jint v[5] = {0, 0, 0, 1, -1};
	(*env)->SetIntArrayRegion(env, r, 0, 5, v);
}

NMS(jint, dr180regBits)(JNIEnv *env, jclass c, jstring computer, jstring overlap) { return 0; }

/* no PDF viewer host: mode 2 asks whether one may be used, modes 0/1 "open" the file by naming it */
NMS(jint, acrobat)(JNIEnv *env, jclass c, jstring fn, jint mode)
{
	char f[4096];
	if (mode != 2)
	{
		printf("%s\n", chars(env, fn, f, sizeof f));
		fflush(stdout);
	}
	return 0;
}

/* Magic Vortex, the transfer host: present at the probe (install 1); a transfer "<file> -to:<folder>" copies the
   file into the folder, made if missing: 0 sent, 2 file not readable, 3 destination not writable, 4 no destination */
NMS(jint, magicVortex)(JNIEnv *env, jclass c, jstring slice, jint install)
{
	char a[8192], to[8192], buf[65536];
	char *sep = strstr(chars(env, slice, a, sizeof a), " -to:");
	if (install == 1)
		return 0;
	if (sep == NULL || sep[5] == 0)
		return 4;
	*sep = 0;
	mkdir(sep + 5, 0777);
	const char *name = strrchr(a, '/') ? strrchr(a, '/') + 1 : a;
	snprintf(to, sizeof to, "%s/%s", sep + 5, name);
	FILE *in = fopen(a, "rb"), *out = in ? fopen(to, "wb") : NULL;
	size_t n;
	int Result = in == NULL ? 2 : out == NULL ? 3 : 0;
	while (out && (n = fread(buf, 1, sizeof buf, in)) > 0)
		if (fwrite(buf, 1, n, out) != n)
			Result = 3;
	if (out && fclose(out) != 0)
		Result = 3;
	if (in)
		fclose(in);
	return Result;
}

NMS(void, init)(JNIEnv *env, jclass c, jstring slice, jstring installSn) {}
NMS(void, reg)(JNIEnv *env, jclass c, jstring key, jint dr180, jint prefsDr150) {}
NMS(jint, exit)(JNIEnv *env, jclass c) { return 0; }
NMS(void, tickCount)(JNIEnv *env, jclass c) {}

/* the recording access and the analysis engine: handed on to the Java stand-in com.prinodex.standin.Engine */
static jmethodID engine(JNIEnv *env, jclass *e, const char *name, const char *sig)
{
	*e = (*env)->FindClass(env, "com/prinodex/standin/Engine");
	return *e ? (*env)->GetStaticMethodID(env, *e, name, sig) : NULL;
}

#define ENGINE_VOID(name, sig, ...) jclass e; jmethodID m = engine(env, &e, name, sig); \
	if (m) (*env)->CallStaticVoidMethod(env, e, m, __VA_ARGS__);
#define ENGINE_INT(name, sig, ...) jclass e; jmethodID m = engine(env, &e, name, sig); \
	return m ? (*env)->CallStaticIntMethod(env, e, m, __VA_ARGS__) : -1;

NMS(void, open)(JNIEnv *env, jclass c, jstring fn, jstring openA, jintArray fh)
	{ ENGINE_VOID("open", "(Ljava/lang/String;Ljava/lang/String;[I)V", fn, openA, fh) }
NMS(jint, read)(JNIEnv *env, jclass c, jbyteArray buf, jint bufSize, jint fh)
	{ ENGINE_INT("read", "([BII)I", buf, bufSize, fh) }
NMS(jint, close)(JNIEnv *env, jclass c) { ENGINE_INT("close", "()I", 0) }
NMS(void, invert)(JNIEnv *env, jclass c, jintArray independent) { ENGINE_VOID("invert", "([I)V", independent) }
NMS(void, analInit)(JNIEnv *env, jclass c, jstring fn, jstring op1, jint op2)
	{ ENGINE_VOID("analInit", "(Ljava/lang/String;Ljava/lang/String;I)V", fn, op1, op2) }
NMS(jint, analRun)(JNIEnv *env, jclass c) { ENGINE_INT("analRun", "()I", 0) }
NMS(jint, analStatus)(JNIEnv *env, jclass c, jbyteArray buf) { ENGINE_INT("analStatus", "([B)I", buf) }
NMS(void, analCancel)(JNIEnv *env, jclass c) { ENGINE_VOID("analCancel", "()V", 0) }
NMS(jint, templateOverflow)(JNIEnv *env, jclass c) { ENGINE_INT("templateOverflow", "()I", 0) }
NMS(void, getSingleEvent)(JNIEnv *env, jclass c, jbyteArray buf, jint min)
	{ ENGINE_VOID("getSingleEvent", "([BI)V", buf, min) }
NMS(void, procfl)(JNIEnv *env, jclass c, jstring fn) { ENGINE_VOID("procfl", "(Ljava/lang/String;)V", fn) }
