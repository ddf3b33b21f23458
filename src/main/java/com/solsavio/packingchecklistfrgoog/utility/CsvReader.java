package com.solsavio.packingchecklistfrgoog.utility;

import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.RFC4180Parser;
import com.opencsv.exceptions.CsvValidationException;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads CSV rows, with quoted fields holding commas and doubled quotes as CSV has them.
 */
public class CsvReader {
    private final CSVReader reader;

    public CsvReader(Reader reader) {
        this.reader = new CSVReaderBuilder(reader).withCSVParser(new RFC4180Parser()).build();
    }

    /**
     * The next row's cells, or null at the end.
     */
    public String[] readNext() throws IOException, CsvValidationException {
        return reader.readNext();
    }

    public void close() throws IOException {
        reader.close();
    }
}
