/*
 * Replacement of outside code: the native Lua bridge behind
 * com.lanvatix.engine.form.ScriptObject, which can't be had. Only the natives ScriptObject
 * declares, handing the Lua work on to Debian's Lua 5.4 (liblua5.4-dev).
 * Ext objects: a meta per type index lists properties (getter/setter method names) and functions
 * (method name, parameter type letters, return type letter: S string, I integer, empty void);
 * LaddExtObject makes a global userdata for a Java object that calls them through JNI.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <lua.h>
#include <lauxlib.h>
#include <lualib.h>

#define STATE(l) ((lua_State *)(intptr_t)(l))
#define MAX_TYPES 256

typedef struct {
	char *name;
	jclass cls;
	char *getfunc;
	char *setfunc;
	char *param;
	char *rettype;
	int isprop;
} MetaEntry;

typedef struct {
	char *metaname;
	MetaEntry *entries;
	int count;
	int capacity;
} MetaDef;

static JavaVM *g_vm;
static MetaDef *g_metas[MAX_TYPES];

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	g_vm = vm;
	return JNI_VERSION_1_6;
}

static JNIEnv *getEnv(void)
{
	JNIEnv *env = NULL;
	(*g_vm)->GetEnv(g_vm, (void **)&env, JNI_VERSION_1_6);
	return env;
}

static char *dupString(JNIEnv *env, jstring s)
{
	if (s == NULL)
		return strdup("");
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

static char jniType(char letter)
{
	return letter == 'I' ? 'I' : 'S';
}

/* ---- states ---- */

JNIEXPORT jlong JNICALL Java_com_lanvatix_engine_form_ScriptObject_LnewState(JNIEnv *env, jobject self, jobject formMngr, jobject dataMngr)
{
	lua_State *L = luaL_newstate();
	luaL_openlibs(L);
	lua_pushlightuserdata(L, formMngr ? (*env)->NewGlobalRef(env, formMngr) : NULL);
	lua_setfield(L, LUA_REGISTRYINDEX, "formMngr");
	lua_pushlightuserdata(L, dataMngr ? (*env)->NewGlobalRef(env, dataMngr) : NULL);
	lua_setfield(L, LUA_REGISTRYINDEX, "dataMngr");
	return (jlong)(intptr_t)L;
}

JNIEXPORT void JNICALL Java_com_lanvatix_engine_form_ScriptObject_Lclose(JNIEnv *env, jobject self, jlong l)
{
	lua_State *L = STATE(l);
	const char *keys[] = { "formMngr", "dataMngr" };
	for (int i = 0; i < 2; i++) {
		lua_getfield(L, LUA_REGISTRYINDEX, keys[i]);
		jobject ref = (jobject)lua_touserdata(L, -1);
		if (ref)
			(*env)->DeleteGlobalRef(env, ref);
		lua_pop(L, 1);
	}
	lua_close(L);
}

JNIEXPORT jint JNICALL Java_com_lanvatix_engine_form_ScriptObject_LloadScript(JNIEnv *env, jobject self, jlong l, jstring script)
{
	lua_State *L = STATE(l);
	const char *s = (*env)->GetStringUTFChars(env, script, NULL);
	int ret = luaL_loadstring(L, s);
	(*env)->ReleaseStringUTFChars(env, script, s);
	if (ret == LUA_OK)
		ret = lua_pcall(L, 0, 0, 0);
	if (ret != LUA_OK) {
		/* The message stays on the stack, at index 1 for a fresh state. */
		fprintf(stderr, "lua: %s\n", lua_tostring(L, -1));
	}
	return ret;
}

/* Calls a global function with values "<<v1>><<v2>>..." typed by one letter each (S, I). */
JNIEXPORT jint JNICALL Java_com_lanvatix_engine_form_ScriptObject_LcallFunction(JNIEnv *env, jobject self, jlong l, jstring function, jstring paramType, jstring paramValue)
{
	lua_State *L = STATE(l);
	const char *name = (*env)->GetStringUTFChars(env, function, NULL);
	int type = lua_getglobal(L, name);
	(*env)->ReleaseStringUTFChars(env, function, name);
	if (type != LUA_TFUNCTION) {
		lua_pop(L, 1);
		return 0;
	}
	char *types = dupString(env, paramType);
	char *values = dupString(env, paramValue);
	int nargs = 0;
	char *p = values;
	for (const char *t = types; *t; t++) {
		char *start = strstr(p, "<<");
		char *end = start ? strstr(start + 2, ">>") : NULL;
		if (!end)
			break;
		*end = '\0';
		if (*t == 'I')
			lua_pushinteger(L, strtoll(start + 2, NULL, 10));
		else
			lua_pushstring(L, start + 2);
		nargs++;
		p = end + 2;
	}
	free(types);
	free(values);
	if (lua_pcall(L, nargs, 1, 0) != LUA_OK) {
		fprintf(stderr, "lua: %s\n", lua_tostring(L, -1));
		lua_pop(L, 1);
		return -1;
	}
	jint ret = (jint)lua_tointeger(L, -1);
	lua_pop(L, 1);
	return ret;
}

/* ---- stack calls ---- */

JNIEXPORT jint JNICALL Java_com_lanvatix_engine_form_ScriptObject_LtoInteger(JNIEnv *env, jobject self, jlong l, jint n)
{
	return (jint)lua_tointeger(STATE(l), n);
}

JNIEXPORT jstring JNICALL Java_com_lanvatix_engine_form_ScriptObject_LtoString(JNIEnv *env, jobject self, jlong l, jint n)
{
	const char *s = lua_tostring(STATE(l), n);
	return s ? (*env)->NewStringUTF(env, s) : NULL;
}

JNIEXPORT void JNICALL Java_com_lanvatix_engine_form_ScriptObject_LpushInteger(JNIEnv *env, jobject self, jlong l, jint n)
{
	lua_pushinteger(STATE(l), n);
}

JNIEXPORT void JNICALL Java_com_lanvatix_engine_form_ScriptObject_LpushString(JNIEnv *env, jobject self, jlong l, jstring s)
{
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	lua_pushstring(STATE(l), c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

/* Like luaL_checkstring, but a value that is no string gives null instead of a Lua error. */
JNIEXPORT jstring JNICALL Java_com_lanvatix_engine_form_ScriptObject_LcheckString(JNIEnv *env, jobject self, jlong l, jint n)
{
	lua_State *L = STATE(l);
	if (!lua_isstring(L, n))
		return NULL;
	return (*env)->NewStringUTF(env, lua_tostring(L, n));
}

JNIEXPORT void JNICALL Java_com_lanvatix_engine_form_ScriptObject_Lpop(JNIEnv *env, jobject self, jlong l, jint n)
{
	lua_pop(STATE(l), n);
}

JNIEXPORT void JNICALL Java_com_lanvatix_engine_form_ScriptObject_LsetGlobal(JNIEnv *env, jobject self, jlong l, jstring s)
{
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	lua_setglobal(STATE(l), c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL Java_com_lanvatix_engine_form_ScriptObject_LgetGlobal(JNIEnv *env, jobject self, jlong l, jstring s)
{
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	lua_getglobal(STATE(l), c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

/* lua_call, run protected so that an error in the called function does not end the process. */
JNIEXPORT void JNICALL Java_com_lanvatix_engine_form_ScriptObject_Lcall(JNIEnv *env, jobject self, jlong l, jint nArgs, jint nResults)
{
	lua_State *L = STATE(l);
	if (lua_pcall(L, nArgs, nResults, 0) != LUA_OK) {
		fprintf(stderr, "lua: %s\n", lua_tostring(L, -1));
		lua_pop(L, 1);
	}
}

/* ---- ext objects ---- */

static void freeMeta(JNIEnv *env, int type)
{
	MetaDef *def = g_metas[type];
	if (!def)
		return;
	for (int i = 0; i < def->count; i++) {
		MetaEntry *e = &def->entries[i];
		free(e->name); free(e->getfunc); free(e->setfunc); free(e->param); free(e->rettype);
		if (e->cls)
			(*env)->DeleteGlobalRef(env, e->cls);
	}
	free(def->entries);
	free(def->metaname);
	free(def);
	g_metas[type] = NULL;
}

/* Both start and end with an empty table of metas. */
JNIEXPORT void JNICALL Java_com_lanvatix_engine_form_ScriptObject_LterminateExt(JNIEnv *env, jobject self)
{
	for (int i = 0; i < MAX_TYPES; i++)
		freeMeta(env, i);
}

JNIEXPORT void JNICALL Java_com_lanvatix_engine_form_ScriptObject_LinitializeExt(JNIEnv *env, jobject self)
{
	Java_com_lanvatix_engine_form_ScriptObject_LterminateExt(env, self);
}

JNIEXPORT void JNICALL Java_com_lanvatix_engine_form_ScriptObject_LbeginRegMetaExtObject(JNIEnv *env, jobject self, jint type, jstring metaname, jint maxcount)
{
	if (type < 0 || type >= MAX_TYPES)
		return;
	freeMeta(env, type);
	MetaDef *def = (MetaDef *)calloc(1, sizeof(MetaDef));
	def->metaname = dupString(env, metaname);
	def->capacity = maxcount > 0 ? maxcount : 1;
	def->entries = (MetaEntry *)calloc(def->capacity, sizeof(MetaEntry));
	g_metas[type] = def;
}

JNIEXPORT void JNICALL Java_com_lanvatix_engine_form_ScriptObject_LaddRegMetaExtObject(JNIEnv *env, jobject self, jint type, jstring funcname, jclass cls, jstring getfunc, jstring setfunc, jstring param, jstring rettype, jboolean isprop)
{
	if (type < 0 || type >= MAX_TYPES || !g_metas[type])
		return;
	MetaDef *def = g_metas[type];
	if (def->count == def->capacity) {
		def->capacity *= 2;
		def->entries = (MetaEntry *)realloc(def->entries, def->capacity * sizeof(MetaEntry));
	}
	MetaEntry *e = &def->entries[def->count++];
	e->name = dupString(env, funcname);
	e->cls = cls ? (jclass)(*env)->NewGlobalRef(env, cls) : NULL;
	e->getfunc = dupString(env, getfunc);
	e->setfunc = dupString(env, setfunc);
	e->param = dupString(env, param);
	e->rettype = dupString(env, rettype);
	e->isprop = isprop;
}

JNIEXPORT void JNICALL Java_com_lanvatix_engine_form_ScriptObject_LendRegMetaExtObject(JNIEnv *env, jobject self, jint type)
{
}

typedef struct {
	jobject obj;
	int type;
} ExtObject;

static MetaEntry *findEntry(int type, const char *name)
{
	MetaDef *def = (type >= 0 && type < MAX_TYPES) ? g_metas[type] : NULL;
	if (!def || !name)
		return NULL;
	for (int i = 0; i < def->count; i++) {
		if (strcmp(def->entries[i].name, name) == 0)
			return &def->entries[i];
	}
	return NULL;
}

/* Calls method on obj with the Lua values from index first on, typed by params; pushes the result. */
static int callJava(lua_State *L, JNIEnv *env, jobject obj, jclass cls, const char *method, const char *params, const char *ret, int first)
{
	char sig[128];
	int n = 0;
	sig[n++] = '(';
	for (const char *p = params; *p && n < 90; p++) {
		if (jniType(*p) == 'I')
			sig[n++] = 'I';
		else
			n += sprintf(sig + n, "Ljava/lang/String;");
	}
	sig[n++] = ')';
	if (!*ret)
		sig[n++] = 'V';
	else if (jniType(*ret) == 'I')
		sig[n++] = 'I';
	else
		n += sprintf(sig + n, "Ljava/lang/String;");
	sig[n] = '\0';

	jclass c = cls ? cls : (*env)->GetObjectClass(env, obj);
	jmethodID mid = (*env)->GetMethodID(env, c, method, sig);
	if (!mid) {
		(*env)->ExceptionClear(env);
		return luaL_error(L, "no method %s%s", method, sig);
	}
	jvalue args[16];
	int nargs = 0;
	for (const char *p = params; *p && nargs < 16; p++, nargs++) {
		if (jniType(*p) == 'I')
			args[nargs].i = (jint)lua_tointeger(L, first + nargs);
		else {
			const char *s = lua_tostring(L, first + nargs);
			args[nargs].l = (*env)->NewStringUTF(env, s ? s : "");
		}
	}
	int results = 0;
	if (!*ret)
		(*env)->CallVoidMethodA(env, obj, mid, args);
	else if (jniType(*ret) == 'I') {
		jint v = (*env)->CallIntMethodA(env, obj, mid, args);
		lua_pushinteger(L, v);
		results = 1;
	} else {
		jstring s = (jstring)(*env)->CallObjectMethodA(env, obj, mid, args);
		if (s) {
			const char *c = (*env)->GetStringUTFChars(env, s, NULL);
			lua_pushstring(L, c);
			(*env)->ReleaseStringUTFChars(env, s, c);
			(*env)->DeleteLocalRef(env, s);
		} else
			lua_pushnil(L);
		results = 1;
	}
	for (int i = 0; i < nargs; i++) {
		if (jniType(params[i]) != 'I')
			(*env)->DeleteLocalRef(env, args[i].l);
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
		return luaL_error(L, "java exception in %s", method);
	}
	return results;
}

/* A function entry: upvalue 1 the object's userdata, 2 the entry name. */
static int extFunction(lua_State *L)
{
	ExtObject *ext = (ExtObject *)lua_touserdata(L, lua_upvalueindex(1));
	MetaEntry *e = findEntry(ext->type, lua_tostring(L, lua_upvalueindex(2)));
	if (!e || !ext->obj)
		return 0;
	/* Called as obj:f(...) the object comes first and is skipped. */
	int first = (lua_touserdata(L, 1) == ext) ? 2 : 1;
	const char *method = *e->getfunc ? e->getfunc : e->name;
	return callJava(L, getEnv(), ext->obj, e->cls, method, e->param, e->rettype, first);
}

static int extIndex(lua_State *L)
{
	ExtObject *ext = (ExtObject *)lua_touserdata(L, 1);
	MetaEntry *e = findEntry(ext->type, lua_tostring(L, 2));
	if (!e || !ext->obj)
		return 0;
	if (e->isprop)
		return callJava(L, getEnv(), ext->obj, e->cls, e->getfunc, "", *e->rettype ? e->rettype : "S", 3);
	lua_pushvalue(L, 1);
	lua_pushvalue(L, 2);
	lua_pushcclosure(L, extFunction, 2);
	return 1;
}

static int extNewIndex(lua_State *L)
{
	ExtObject *ext = (ExtObject *)lua_touserdata(L, 1);
	MetaEntry *e = findEntry(ext->type, lua_tostring(L, 2));
	if (!e || !e->isprop || !ext->obj)
		return luaL_error(L, "no property %s", lua_tostring(L, 2));
	const char *type = *e->param ? e->param : (*e->rettype ? e->rettype : "S");
	return callJava(L, getEnv(), ext->obj, e->cls, e->setfunc, type, "", 3);
}

static int extGc(lua_State *L)
{
	ExtObject *ext = (ExtObject *)lua_touserdata(L, 1);
	if (ext->obj) {
		(*getEnv())->DeleteGlobalRef(getEnv(), ext->obj);
		ext->obj = NULL;
	}
	return 0;
}

JNIEXPORT void JNICALL Java_com_lanvatix_engine_form_ScriptObject_LaddExtObject(JNIEnv *env, jobject self, jlong l, jint type, jstring objname, jobject obj)
{
	lua_State *L = STATE(l);
	if (type < 0 || type >= MAX_TYPES || !g_metas[type])
		return;
	ExtObject *ext = (ExtObject *)lua_newuserdata(L, sizeof(ExtObject));
	ext->obj = (*env)->NewGlobalRef(env, obj);
	ext->type = type;
	if (luaL_newmetatable(L, g_metas[type]->metaname)) {
		lua_pushcfunction(L, extIndex);
		lua_setfield(L, -2, "__index");
		lua_pushcfunction(L, extNewIndex);
		lua_setfield(L, -2, "__newindex");
		lua_pushcfunction(L, extGc);
		lua_setfield(L, -2, "__gc");
	}
	lua_setmetatable(L, -2);
	const char *name = (*env)->GetStringUTFChars(env, objname, NULL);
	lua_setglobal(L, name);
	(*env)->ReleaseStringUTFChars(env, objname, name);
}

JNIEXPORT void JNICALL Java_com_lanvatix_engine_form_ScriptObject_LdeleteExtObject(JNIEnv *env, jobject self, jlong l, jstring objname)
{
	lua_State *L = STATE(l);
	const char *name = (*env)->GetStringUTFChars(env, objname, NULL);
	lua_getglobal(L, name);
	if (lua_type(L, -1) == LUA_TUSERDATA) {
		ExtObject *ext = (ExtObject *)lua_touserdata(L, -1);
		if (ext->obj) {
			(*env)->DeleteGlobalRef(env, ext->obj);
			ext->obj = NULL;
		}
	}
	lua_pop(L, 1);
	lua_pushnil(L);
	lua_setglobal(L, name);
	(*env)->ReleaseStringUTFChars(env, objname, name);
}
