/* Stand-in for the Node.js plug-in's JNI library (libnative-lib.so), which runs Node.js for Android
 * inside the app: this one hands on to the system's `node`. setEnv sets a variable of this process;
 * startNodeWithArguments (argv[0] is "node") and runJS run node, pass each line it prints on stdout
 * to the plug-in's OnOutput and each line on stderr to OnError, and return when it has ended.
 * libc++_shared.so and libnode.so are empty libraries built beside it (pom.xml). */
#define _GNU_SOURCE
#include <errno.h>
#include <fcntl.h>
#include <jni.h>
#include <poll.h>
#include <signal.h>
#include <stdlib.h>
#include <string.h>
#include <sys/prctl.h>
#include <sys/wait.h>
#include <unistd.h>

static jobject box(JNIEnv *env, int n)
{
	jclass c = (*env)->FindClass(env, "java/lang/Integer");
	return (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "valueOf", "(I)Ljava/lang/Integer;"), n);
}

static void line(JNIEnv *env, jobject self, jmethodID cb, char *s, size_t n)
{
	s[n] = 0;
	jstring str = (*env)->NewStringUTF(env, s);
	(*env)->CallVoidMethod(env, self, cb, str);
	(*env)->ExceptionClear(env);
	(*env)->DeleteLocalRef(env, str);
}

/* Runs argv (NULL-ended) with stdout and stderr piped back line by line; returns its exit status. */
static int run(JNIEnv *env, jobject self, char **argv)
{
	int fd[2][2], status = -1;
	if (pipe2(fd[0], O_CLOEXEC) || pipe2(fd[1], O_CLOEXEC))
		return -1;
	pid_t pid = fork();
	if (pid == 0) {
		prctl(PR_SET_PDEATHSIG, SIGTERM);	/* node ends with the thread that started it */
		dup2(open("/dev/null", O_RDONLY), 0);
		dup2(fd[0][1], 1);
		dup2(fd[1][1], 2);
		execvp(argv[0], argv);
		_exit(127);
	}
	close(fd[0][1]);
	close(fd[1][1]);
	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID cb[2] = {
		(*env)->GetMethodID(env, cls, "OnOutput", "(Ljava/lang/String;)V"),
		(*env)->GetMethodID(env, cls, "OnError", "(Ljava/lang/String;)V") };
	struct pollfd p[2] = { { fd[0][0], POLLIN, 0 }, { fd[1][0], POLLIN, 0 } };
	char buf[2][16384];
	size_t len[2] = { 0, 0 };
	int live = pid > 0 ? 2 : 0;
	while (live > 0) {
		if (poll(p, 2, -1) < 0) {
			if (errno == EINTR)
				continue;
			break;
		}
		for (int i = 0; i < 2; i++) {
			if (p[i].fd < 0 || !p[i].revents)
				continue;
			ssize_t n = read(p[i].fd, buf[i] + len[i], sizeof buf[i] - 1 - len[i]);
			if (n <= 0) {	/* end of stream: hand on an unfinished last line */
				if (len[i])
					line(env, self, cb[i], buf[i], len[i]);
				close(p[i].fd);
				p[i].fd = -1;
				live--;
				continue;
			}
			len[i] += n;
			char *s = buf[i], *nl;
			while ((nl = memchr(s, '\n', buf[i] + len[i] - s))) {
				line(env, self, cb[i], s, nl - s);
				s = nl + 1;
			}
			len[i] -= s - buf[i];
			memmove(buf[i], s, len[i]);
			if (len[i] == sizeof buf[i] - 1) {	/* a line longer than the buffer goes in pieces */
				line(env, self, cb[i], buf[i], len[i]);
				len[i] = 0;
			}
		}
	}
	for (int i = 0; i < 2; i++)
		if (p[i].fd >= 0)
			close(p[i].fd);
	if (pid > 0 && waitpid(pid, &status, 0) == pid)
		status = WIFEXITED(status) ? WEXITSTATUS(status) : 128 + WTERMSIG(status);
	return status;
}

/* The option (Init's "extend") has no meaning for the system's node and is not used. */
static jobject start(JNIEnv *env, jobject self, jobjectArray args)
{
	jsize n = (*env)->GetArrayLength(env, args);
	jstring str[n];
	char *argv[n + 1];
	for (jsize i = 0; i < n; i++) {
		str[i] = (*env)->GetObjectArrayElement(env, args, i);
		argv[i] = (char *)(*env)->GetStringUTFChars(env, str[i], NULL);
	}
	argv[n] = NULL;
	int r = run(env, self, argv);
	for (jsize i = 0; i < n; i++)
		(*env)->ReleaseStringUTFChars(env, str[i], argv[i]);
	return box(env, r);
}

JNIEXPORT jobject JNICALL Java_io_lordefen_plugins_user_Node_startNodeWithArguments___3Ljava_lang_String_2Z(JNIEnv *env, jobject self, jobjectArray args, jboolean option)
{
	return start(env, self, args);
}

JNIEXPORT jobject JNICALL Java_io_lordefen_plugins_user_Node_startNodeWithArguments___3Ljava_lang_String_2(JNIEnv *env, jobject self, jobjectArray args)
{
	return start(env, self, args);
}

JNIEXPORT jobject JNICALL Java_io_lordefen_plugins_user_Node_setEnv(JNIEnv *env, jobject self, jstring name, jstring value)
{
	const char *n = (*env)->GetStringUTFChars(env, name, NULL), *v = (*env)->GetStringUTFChars(env, value, NULL);
	int r = setenv(n, v, 1);
	(*env)->ReleaseStringUTFChars(env, name, n);
	(*env)->ReleaseStringUTFChars(env, value, v);
	return box(env, r);
}

/* Runs the code as node's -e script; the file name is not used. */
JNIEXPORT void JNICALL Java_io_lordefen_plugins_user_Node_runJS(JNIEnv *env, jobject self, jstring code, jstring filename)
{
	const char *c = (*env)->GetStringUTFChars(env, code, NULL);
	char *argv[] = { "node", "-e", (char *)c, NULL };
	run(env, self, argv);
	(*env)->ReleaseStringUTFChars(env, code, c);
}
