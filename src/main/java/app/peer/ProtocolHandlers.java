/*
 * Maps protocols to their handlers in a HashMap and narrows the Object-typed map methods: each
 * override tests the argument type and forwards to a typed method that calls the HashMap version.
 * Keys or values of the wrong type, null included, return null, false or the given default without
 * touching the map. The view methods return HashMap's own live views, while getProtocolNames
 * builds a separate snapshot of the key names.
 */
package app.peer;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ProtocolHandlers extends HashMap<Protocol, ProtocolHandler> {
    @Override
    public final ProtocolHandler remove(Object key) {
        if (key instanceof Protocol) {
            return this.removeHandler((Protocol) key);
        } else {
            return null;
        }
    }

    @Override
    public final boolean remove(Object key, Object value) {
        if (key instanceof Protocol) {
            if (value instanceof ProtocolHandler) {
                // Removes the entry only if the protocol is currently mapped to an equal handler.
                return this.removeHandlerIf((Protocol) key, (ProtocolHandler) value);
            } else return false;
        } else {
            return false;
        }
    }

    public boolean containsProtocol(Protocol key) {
        return super.containsKey(key);
    }

    public boolean containsHandler(ProtocolHandler value) {
        return super.containsValue(value);
    }
    public final boolean containsKey(Object key) {
        if (key instanceof Protocol) {
            return this.containsProtocol((Protocol) key);
        } else {
            return false;
        }
    }
    @Override
    public final boolean containsValue(Object value) {
        if( value instanceof ProtocolHandler) {
            return this.containsHandler((ProtocolHandler) value);
        } else return false;
    }
    @Override
    public final Set<Entry<Protocol, ProtocolHandler>> entrySet() {
        return this.getEntries();
    }
    public ProtocolHandler getHandler(Protocol key) {
        return super.get(key);
    }

    @Override
    public final ProtocolHandler get(Object key) {
        if( key instanceof Protocol) {
            return this.getHandler((Protocol) key);
        } else return null;
    }

    @Override
    public final ProtocolHandler getOrDefault(Object key, ProtocolHandler defaultValue) {
        if( key instanceof Protocol) {
            // The default comes back both for an absent key and for a key of another type.
            return this.getHandlerOrDefault((Protocol) key , defaultValue);
        } else
            return defaultValue;
    }


    public Set<Map.Entry<Protocol, ProtocolHandler>> getEntries() {
        return super.entrySet();
    }


    public Set<Protocol> getProtocols() {
        return super.keySet();
    }

    public ProtocolHandler getHandlerOrDefault(Protocol key, ProtocolHandler defaultValue) {
        return super.getOrDefault(key, defaultValue);

    }

    @Override
    public final Set<Protocol> keySet() {
        return this.getProtocols();
    }

    public int rawSize() {
        return super.size();
    }
    public Collection<ProtocolHandler> getHandlers() {
        return super.values();
    }


    public final Set<String> getProtocolNames() {
        // A fresh set, so later map changes do not show in it; protocols that differ only in their
        // enabled flag collapse to one name.
        Set<String> set = new HashSet();
        Iterator iterator = this.keySet().iterator();

        while(iterator.hasNext()) {
            Protocol protocol = (Protocol) iterator.next();
            set.add(protocol.getName());
        }

        return set;
    }
    public ProtocolHandler removeHandler(Protocol key) {
        return super.remove(key);
    }



    public boolean removeHandlerIf(Protocol key, ProtocolHandler value) {
        return super.remove(key, value);
    }

    @Override
    public final int size() {
        return this.rawSize();
    }

    @Override
    public final Collection<ProtocolHandler> values() {
        return this.getHandlers();
    }
}
