package app.compose;

public interface MutableValue {
    Object getValue();

    void setValue(Object value);
}
