/*
 * Replacement of outside code: libkdbdw_util, the native formula library behind
 * com.lanvatix.engine.data.SmartMacro, which can't be had. Only the four natives SmartMacro
 * declares. The formula work is handed on to muparser (Debian's libmuparser-dev, its C API):
 * each name in the expression becomes a variable whose index SmartMacro.parseNumber gives at
 * parse time and whose value SmartMacro.getNumber gives at each calculation.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <muParserDLL.h>

typedef struct Var {
	double value;
	jlong index;
	struct Var *next;
} Var;

typedef struct {
	muParserHandle_t parser;
	Var *vars;
	int empty;
	JNIEnv *env;
	jobject obj;
} Formula;

static void freeVars(Formula *f)
{
	while (f->vars) {
		Var *next = f->vars->next;
		free(f->vars);
		f->vars = next;
	}
}

/* muparser asks for each unknown name while parsing: SmartMacro.parseNumber gives its index. */
static muFloat_t *varFactory(const muChar_t *name, void *user)
{
	Formula *f = (Formula *)user;
	JNIEnv *env = f->env;
	Var *var = (Var *)calloc(1, sizeof(Var));
	jclass cls = (*env)->GetObjectClass(env, f->obj);
	jmethodID mid = (*env)->GetMethodID(env, cls, "parseNumber", "(Ljava/lang/String;)J");
	jstring jname = (*env)->NewStringUTF(env, name);
	var->index = (*env)->CallLongMethod(env, f->obj, mid, jname);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
		var->index = -1;
	}
	(*env)->DeleteLocalRef(env, jname);
	(*env)->DeleteLocalRef(env, cls);
	var->next = f->vars;
	f->vars = var;
	return &var->value;
}

JNIEXPORT jlong JNICALL Java_com_lanvatix_engine_data_SmartMacro_formulaAlloc(JNIEnv *env, jobject obj)
{
	Formula *f = (Formula *)calloc(1, sizeof(Formula));
	f->parser = mupCreate(muBASETYPE_FLOAT);
	mupDefineNameChars(f->parser, "0123456789_.abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
	mupSetVarFactory(f->parser, varFactory, f);
	f->empty = 1;
	return (jlong)(intptr_t)f;
}

JNIEXPORT void JNICALL Java_com_lanvatix_engine_data_SmartMacro_formulaRelease(JNIEnv *env, jobject obj, jlong ptr)
{
	Formula *f = (Formula *)(intptr_t)ptr;
	mupRelease(f->parser);
	freeVars(f);
	free(f);
}

JNIEXPORT void JNICALL Java_com_lanvatix_engine_data_SmartMacro_formulaParse(JNIEnv *env, jobject obj, jlong ptr, jstring formula)
{
	Formula *f = (Formula *)(intptr_t)ptr;
	const char *expr = formula ? (*env)->GetStringUTFChars(env, formula, NULL) : "";
	freeVars(f);
	mupClearVar(f->parser);
	f->empty = (expr[0] == '\0');
	if (!f->empty) {
		f->env = env;
		f->obj = obj;
		mupSetExpr(f->parser, expr);
		mupGetExprVarNum(f->parser); /* parses now, while the callback can reach Java */
		mupErrorReset(f->parser);
		f->env = NULL;
		f->obj = NULL;
	}
	if (formula)
		(*env)->ReleaseStringUTFChars(env, formula, expr);
}

JNIEXPORT jstring JNICALL Java_com_lanvatix_engine_data_SmartMacro_formulaCalc(JNIEnv *env, jobject obj, jlong ptr)
{
	Formula *f = (Formula *)(intptr_t)ptr;
	char text[64] = "";
	if (!f->empty) {
		jclass cls = (*env)->GetObjectClass(env, obj);
		jmethodID mid = (*env)->GetMethodID(env, cls, "getNumber", "(J)D");
		for (Var *var = f->vars; var; var = var->next) {
			var->value = (*env)->CallDoubleMethod(env, obj, mid, var->index);
			if ((*env)->ExceptionCheck(env)) {
				(*env)->ExceptionDescribe(env);
				(*env)->ExceptionClear(env);
				var->value = 0;
			}
		}
		double result = mupEval(f->parser);
		if (mupError(f->parser))
			mupErrorReset(f->parser);
		else
			snprintf(text, sizeof(text), "%.15g", result);
	}
	return (*env)->NewStringUTF(env, text);
}
