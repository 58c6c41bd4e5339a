package com.dorviza.webcenter.packshot;

import com.dorviza.webcenter.filestore.FileDoesNotExistException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A packshot job read from a packshot document version: the assemblies to render (a structural
 * design with its artworks) and the output items (images or a Collada file), with the GS1 GDTI
 * number and expiry date (epoch milliseconds) the output names carry.
 */
public class PackshotJob implements Serializable {
    private static final long serialVersionUID = 1L;

    private String gs1GDTINumber;
    private String gs1ExpDate;
    private List<PackshotAssembly> assemblies = new ArrayList<>();
    private List<PackshotItem> items = new ArrayList<>();

    public Optional<String> getGS1GDTINumber() {
        return Optional.ofNullable(gs1GDTINumber);
    }

    public void setGS1GDTINumber(String gs1GDTINumber) {
        this.gs1GDTINumber = gs1GDTINumber;
    }

    public Optional<String> getGS1ExpDate() {
        return Optional.ofNullable(gs1ExpDate);
    }

    public void setGS1ExpDate(String gs1ExpDate) {
        this.gs1ExpDate = gs1ExpDate;
    }

    public List<PackshotAssembly> getAssemblies() {
        return assemblies;
    }

    public void setAssemblies(List<PackshotAssembly> assemblies) {
        this.assemblies = assemblies;
    }

    public List<PackshotItem> getItems() {
        return items;
    }

    public void setItems(List<PackshotItem> items) {
        this.items = items;
    }

    public void format(PackshotFormatter formatter) throws FileDoesNotExistException {
        formatter.format(this);
    }
}
