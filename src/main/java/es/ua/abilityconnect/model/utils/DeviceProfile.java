package es.ua.abilityconnect.model.utils;

import java.util.UUID;

/**
 * GATT profile of a host sending text over Bluetooth LE: the service spectators scan for and the
 * characteristic whose notifications carry the text.
 */
public class DeviceProfile {

    public static final UUID ABILITY_CONNECT_SERVICE = UUID.fromString("90c70615-15cd-4ae4-9973-b68477527ccd");

    public static final UUID CHARACTERISTIC_TEXT_UUID = UUID.fromString("a0c3a1fa-691f-454e-91f2-129218b89684");
}
