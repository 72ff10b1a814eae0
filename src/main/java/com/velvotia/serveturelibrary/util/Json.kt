/*
 * A small DSL for building Gson JSON. Calling obj runs a lambda in which `"key" to value` adds a
 * property to the innermost open object. Calling obj again inside that lambda builds a nested
 * object, which is returned so it can be used as a value. Builder keeps open objects on a stack,
 * and each obj call pushes an object, runs its content, then pops and returns it. For example, obj
 * { "a" to 1; "b" to obj { "c" to true } } gives {"a":1,"b":{"c":true}}.
 */
package com.velvotia.serveturelibrary.util

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Stack

class Json private constructor(){

    companion object {

        // content builds the returned object
        fun obj(content: Builder.() -> Unit) = Builder().obj(content)

        fun array(vararg args: Any): JsonArray {
            val array = JsonArray()
            for(arg in args) {
                // Chars, numbers, strings and booleans are added as JSON primitives and
                // JsonElements are added as they are. Anything else, for example a list, is stored
                // as its toString text.
                when(arg){
                    is Char -> array.add(arg)
                    is Number -> array.add(arg)
                    is String -> array.add(arg)
                    is Boolean -> array.add(arg)
                    is JsonElement -> array.add(arg)
                    else -> array.add(arg.toString())
                }
            }
            return array
        }

        class Builder {
            /**
             * The bottom object, created here, is never popped or returned. Every property goes
             * into the object pushed by the obj call currently running.
             */
            private val objects = Stack<JsonObject>().apply { add(JsonObject()) }

            private val current get() = objects.peek()

            fun array(vararg args: Any) =
                Companion.array(*args)

            fun obj(content: Builder.() -> Unit): JsonObject {
                objects.push(JsonObject())
                this.content()
                return objects.pop()
            }

            /**
             * Inside a Builder lambda, this replaces Kotlin's Pair-making `to` and writes to
             * current instead. A repeated key overwrites the earlier value.
             */
            infix fun String.to(value: Any) {
                when (value) {
                    is Char -> current.addProperty(this, value)
                    is Number -> current.addProperty(this, value)
                    is String -> current.addProperty(this, value)
                    is Boolean -> current.addProperty(this, value)
                    is JsonElement -> current.add(this, value)
                    else -> current.addProperty(this, value.toString())
                }
            }
        }
    }
}
