/* Stand-in for apneanemonmain.exe, the maker's sleep apnea analysis that H4J starts from the work folder (Trends ▸ Run
   sleep, and after an analysis): it finds the current patient's folder in the h4w.ini beside it ([Current] PatDir),
   reads the oximetry (oxymin.001: a 10-byte record every 6 s, short min, max, avg SpO2 %, short pulse rate, short flags,
   1 = artifact) and the sleep periods the user marked (minute.001: 148-byte records, short mask @82, 8 = sleep), and
   writes apnea.001 as ApneaData reads it. A plain stand-in, not the maker's analysis: the PP of each 30-second epoch is
   its desaturation below the baseline (the highest mean SpO2 of the two minutes before) over 4 %, at most 1; a
   desaturation of 3 % or more makes the epoch apnea; AHI is the number of apnea episodes an hour of the sleep periods
   (NaN when none is marked), ProcessedTimeAHI the same over the whole recording. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define RECS 5	/* oxymin.001 records in an epoch of 30 s */
#define OXILEN 10
#define MINLEN 148
#define MASK 82
#define SLEEP 8
#define BASE 4	/* epochs of the baseline */

static unsigned char *slurp(const char *dir, const char *name, long *len) {
	char fn[4096];
	snprintf(fn, sizeof fn, "%s/%s", dir, name);
	FILE *f = fopen(fn, "rb");
	unsigned char *Result = NULL;
	*len = 0;
	if (f == NULL)
		return NULL;
	fseek(f, 0, SEEK_END);
	*len = ftell(f);
	fseek(f, 0, SEEK_SET);
	Result = malloc(*len + 1);
	if (fread(Result, 1, *len, f) != (size_t) *len)
		*len = 0;
	fclose(f);
	return Result;
}

static int le16(const unsigned char *p) {
	return (short) (p[0] | p[1] << 8);
}

static char *trim(char *s) {
	char *e = s + strlen(s);
	while (*s == ' ' || *s == '\t')
		s++;
	while (e > s && (e[-1] == '\n' || e[-1] == '\r' || e[-1] == ' ' || e[-1] == '\t'))
		*--e = 0;
	return s;
}

/* The patient folder: [Current] PatDir of the h4w.ini in this program's folder */
static int patDir(const char *argv0, char *dir, size_t size) {
	char ini[4096], line[4096];
	const char *slash = strrchr(argv0, '/');
	int current = 0;
	snprintf(ini, sizeof ini, "%.*sh4w.ini", slash == NULL ? 0 : (int) (slash - argv0 + 1), argv0);
	FILE *f = fopen(ini, "r");
	if (f == NULL)
		return 0;
	while (fgets(line, sizeof line, f) != NULL) {
		char *s = trim(line), *eq = strchr(s, '=');
		if (*s == '[')
			current = strncasecmp(s, "[Current]", 9) == 0;
		else if (current && eq != NULL && strncasecmp(s, "PatDir", 6) == 0 && trim(s + 6) == eq) {
			snprintf(dir, size, "%s", trim(eq + 1));
			fclose(f);
			return 1;
		}
	}
	fclose(f);
	return 0;
}

int main(int argc, char **argv) {
	char dir[4096], fn[4200];
	long olen, mlen;
	(void) argc;
	if (!patDir(argv[0], dir, sizeof dir)) {
		fprintf(stderr, "no current patient in h4w.ini\n");
		return 1;
	}
	unsigned char *oxi = slurp(dir, "oxymin.001", &olen), *min = slurp(dir, "minute.001", &mlen);
	int recs = olen / OXILEN, epochs = (recs + RECS - 1) / RECS;
	if (recs == 0) {
		fprintf(stderr, "no oximetry in %s\n", dir);
		return 1;
	}
	double *avg = calloc(epochs, sizeof(double)), *pp = calloc(epochs, sizeof(double));
	int *low = calloc(epochs, sizeof(int)), *valid = calloc(epochs, sizeof(int)), *apnea = calloc(epochs, sizeof(int));
	for (int r = 0; r < recs; r++) {
		const unsigned char *p = oxi + r * OXILEN;
		int e = r / RECS;
		if ((le16(p + 8) & 1) || le16(p + 4) <= 0)
			continue;
		low[e] = valid[e] == 0 ? le16(p) : (le16(p) < low[e] ? le16(p) : low[e]);
		avg[e] += le16(p + 4);
		valid[e]++;
	}
	int events = 0, sleepEvents = 0, sleep = 0;
	for (int e = 0; e < epochs; e++) {
		double base = -1, depth = 0;
		if (valid[e] > 0)
			avg[e] /= valid[e];
		for (int j = e - BASE; j < e; j++)
			if (j >= 0 && valid[j] > 0 && avg[j] > base)
				base = avg[j];
		if (valid[e] > 0)
			depth = (base < 0 ? avg[e] : base) - low[e];
		pp[e] = depth <= 0 ? 0 : depth >= 4 ? 1 : depth / 4;
		apnea[e] = depth >= 3;
		int asleep = min != NULL && (e / 2 + 1) * MINLEN <= mlen && (le16(min + e / 2 * MINLEN + MASK) & SLEEP);
		sleep += asleep;
		if (apnea[e] && (e == 0 || !apnea[e - 1])) {
			events++;
			sleepEvents += asleep;
		}
	}
	snprintf(fn, sizeof fn, "%s/apnea.001", dir);
	FILE *out = fopen(fn, "w");
	if (out == NULL) {
		perror(fn);
		return 1;
	}
	fprintf(out, "ProcessedTimeAHI = %.1f\n", events * 120.0 / epochs);
	if (sleep > 0)
		fprintf(out, "AHI = %.1f\n", sleepEvents * 120.0 / sleep);
	else
		fprintf(out, "AHI = NaN\n");
	fprintf(out, "PP\n");
	for (int e = 0; e < epochs; e++)
		fprintf(out, "%.2f\n", pp[e]);
	fprintf(out, "-1\nApneaIntervals\n");
	for (int e = 0; e < epochs; e++)
		fprintf(out, "%d\n", apnea[e]);
	fprintf(out, "-1\n");
	printf("%d apnea episodes in %d epochs, %d of them asleep\n", events, epochs, sleep);
	return fclose(out) != 0;
}
