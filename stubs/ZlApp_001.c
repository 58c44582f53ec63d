/*
 * Stand-in for the game engine libZlApp_001.so (the native engine is not here). It implements the
 * natives of com.sz.comm.SzJni so that the Java side runs: every call is logged through
 * android.util.Log (tag "ZlApp"), each Timer() paints the frame in one colour with a white square at
 * the last touch point and hands it to MyActivity.g_activity.m_view.drawBitmap, key events are
 * taken, and a key-up of 165 (back) makes the next tick answer -2000 (quit).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define FRAME_COLOUR 0x2A6F /* RGB 565 */
#define TOUCH_COLOUR 0xFFFF
#define TOUCH_SIZE 8

static jbyteArray g_buffer = NULL;
static int g_pitch = 0;
static int g_width = 0;
static int g_height = 0;
static int g_touchX = -1;
static int g_touchY = -1;
static int g_quit = 0;

static void Log(JNIEnv *env, const char *fmt, ...)
{
	char text[512];
	va_list args;
	va_start(args, fmt);
	vsnprintf(text, sizeof(text), fmt, args);
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	if (log == NULL)
	{
		(*env)->ExceptionClear(env);
		return;
	}
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "ZlApp");
	jstring msg = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticIntMethod(env, log, i, tag, msg);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

static void DrawBitmap(JNIEnv *env)
{
	jclass activityClass = (*env)->FindClass(env, "com/sz/comm/MyActivity");
	jfieldID activityField = (*env)->GetStaticFieldID(env, activityClass, "g_activity", "Lcom/sz/comm/MyActivity;");
	jobject activity = (*env)->GetStaticObjectField(env, activityClass, activityField);
	if (activity == NULL)
	{
		return;
	}
	jfieldID viewField = (*env)->GetFieldID(env, activityClass, "m_view", "Lcom/sz/comm/MainView;");
	jobject view = (*env)->GetObjectField(env, activity, viewField);
	if (view == NULL)
	{
		return;
	}
	jclass rectClass = (*env)->FindClass(env, "android/graphics/Rect");
	jobject rect = (*env)->NewObject(env, rectClass, (*env)->GetMethodID(env, rectClass, "<init>", "(IIII)V"), 0, 0, g_width, g_height);
	jclass viewClass = (*env)->GetObjectClass(env, view);
	(*env)->CallVoidMethod(env, view, (*env)->GetMethodID(env, viewClass, "drawBitmap", "(Landroid/graphics/Rect;)V"), rect);
}

JNIEXPORT jint JNICALL Java_com_sz_comm_SzJni_EventProcess(JNIEnv *env, jclass cls, jint type, jint a, jint b, jint c, jint d, jint e)
{
	Log(env, "EventProcess %d %d %d %d %d %d", type, a, b, c, d, e);
	switch (type)
	{
	case 10:
		return g_quit ? -2000 : 0;
	case 30:
	case 31:
		return 1;
	case 32:
		if (a == 165)
		{
			g_quit = 1;
		}
		return 1;
	case 40:
	case 42:
		g_touchX = a;
		g_touchY = b;
		return 0;
	}
	return 0;
}

JNIEXPORT void JNICALL Java_com_sz_comm_SzJni_Timer(JNIEnv *env, jclass cls)
{
	Log(env, "Timer");
	if (g_buffer == NULL)
	{
		return;
	}
	jsize length = (*env)->GetArrayLength(env, g_buffer);
	jbyte *pixels = (*env)->GetByteArrayElements(env, g_buffer, NULL);
	for (int y = 0; y < g_height && (y + 1) * g_pitch <= length; y++)
	{
		unsigned short *row = (unsigned short *)(pixels + y * g_pitch);
		for (int x = 0; x < g_width && x * 2 < g_pitch; x++)
		{
			int touched = g_touchX >= 0 && x >= g_touchX && x < g_touchX + TOUCH_SIZE && y >= g_touchY && y < g_touchY + TOUCH_SIZE;
			row[x] = touched ? TOUCH_COLOUR : FRAME_COLOUR;
		}
	}
	(*env)->ReleaseByteArrayElements(env, g_buffer, pixels, 0);
	DrawBitmap(env);
}

JNIEXPORT void JNICALL Java_com_sz_comm_SzJni_SetBitmapData(JNIEnv *env, jclass cls, jbyteArray data, jint pitch)
{
	Log(env, "SetBitmapData %d %d", (*env)->GetArrayLength(env, data), pitch);
	if (g_buffer != NULL)
	{
		(*env)->DeleteGlobalRef(env, g_buffer);
	}
	g_buffer = (*env)->NewGlobalRef(env, data);
	g_pitch = pitch;
}

JNIEXPORT void JNICALL Java_com_sz_comm_SzJni_OnSurfaceChanged(JNIEnv *env, jclass cls, jint width, jint height)
{
	Log(env, "OnSurfaceChanged %d %d", width, height);
	g_width = width;
	g_height = height;
}

JNIEXPORT jint JNICALL Java_com_sz_comm_SzJni_CreateApp(JNIEnv *env, jclass cls, jstring param, jint width, jint height)
{
	const char *text = (*env)->GetStringUTFChars(env, param, NULL);
	Log(env, "CreateApp %d %d %s", width, height, text);
	(*env)->ReleaseStringUTFChars(env, param, text);
	g_width = width;
	g_height = height;
	g_touchX = -1;
	g_touchY = -1;
	g_quit = 0;
	return 0;
}

JNIEXPORT void JNICALL Java_com_sz_comm_SzJni_DestroyApp(JNIEnv *env, jclass cls)
{
	Log(env, "DestroyApp");
}

JNIEXPORT void JNICALL Java_com_sz_comm_SzJni_OnPayFinished(JNIEnv *env, jclass cls, jint success)
{
	Log(env, "OnPayFinished %d", success);
}

JNIEXPORT void JNICALL Java_com_sz_comm_SzJni_OnPayFinished1(JNIEnv *env, jclass cls, jint success, jstring orderId)
{
	const char *text = orderId == NULL ? NULL : (*env)->GetStringUTFChars(env, orderId, NULL);
	Log(env, "OnPayFinished1 %d %s", success, text == NULL ? "null" : text);
	if (text != NULL)
	{
		(*env)->ReleaseStringUTFChars(env, orderId, text);
	}
}

JNIEXPORT void JNICALL Java_com_sz_comm_SzJni_OnEndInput(JNIEnv *env, jclass cls, jstring input)
{
	const char *text = (*env)->GetStringUTFChars(env, input, NULL);
	Log(env, "OnEndInput [%s]", text);
	(*env)->ReleaseStringUTFChars(env, input, text);
}
