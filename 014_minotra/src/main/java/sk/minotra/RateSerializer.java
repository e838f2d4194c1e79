/*
 * Stores the rates, both chosen currency indexes and the release date as one record. load must
 * read the fields in exactly the order save writes them.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;

final class RateSerializer implements Persistable {
    public void load(DataInputStream ds) throws IOException {
        // Reads one long per rates slot, so changing the number of currencies changes the record
        // layout, and data saved before would be misread.
        for (int i=0; i<CurrencyRates.rates.length; i++)
            CurrencyRates.rates[i] = FixedDecimal.fromRaw(ds.readLong());
        ConverterController.firstUnitIndex = ds.readInt();
        ConverterController.secondUnitIndex = ds.readInt();
        ConverterController.releaseDate = ds.readUTF();
    }
    
    public void save(DataOutputStream ds) throws IOException {
        for (int i=0; i<CurrencyRates.rates.length; i++)
            ds.writeLong(CurrencyRates.rates[i].getRaw());
        ds.writeInt(ConverterController.firstUnitIndex);
        ds.writeInt(ConverterController.secondUnitIndex);
        ds.writeUTF(ConverterController.releaseDate);
    }
    
    public void saveCleared(DataOutputStream ds) throws IOException { save(ds); }
}
