package kr.pe.lala.libs.andutils;

/**
 * A parsed answer: an object or an array, as the parse style asked.
 */
public abstract class JSONWrapper {
    public JSONObjectWrapper getObject() {
        return (JSONObjectWrapper) this;
    }

    public JSONArrayWrapper getArray() {
        return (JSONArrayWrapper) this;
    }
}
