/*
 * Computes the checksum bit by bit, with no lookup table, over the first length bytes. Frames
 * carry it low byte first.
 */
package com.cyravel.c12httpArc;

// контрольная сумма кадров порта управления C12Plus: CRC-16/MODBUS (полином 0xA001 отражённый, начальное 0xFFFF)
public class Crc16
{
    // метод checksum, возвращающий CRC16 байтов data[0 .. length-1]
    public short checksum(byte[] data, short length)
    {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        // The cast keeps the low 16 bits, so sums above 0x7FFF come back negative.
        return (short) crc;
    }
}
