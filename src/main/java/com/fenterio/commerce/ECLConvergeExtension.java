package com.fenterio.commerce;

/**
 * <p>Holds the factory used by the Converge module. It starts with the default implementation;
 * a custom factory can be set and later reset back to the default. Setting {@code null}
 * also restores the default implementation.
 *
 * <blockquote><pre>
 * // Set the custom factory.
 * ECLConvergeExtension.Instance.setConvergeFactory(new CustomFactory());
 *
 * // Reset the factory back to default implementation.
 * ECLConvergeExtension.Instance.reset();
 * </pre></blockquote>
 *
 * */
public class ECLConvergeExtension {
    /**
     * Singleton holder
     */
    public static final ECLConvergeExtension Instance = new ECLConvergeExtension();

    /**
     * Never null: the constructor, setConvergeFactory and reset all store a non-null factory.
     */
    private IECLConvergeFactory convergeFactory;

    private ECLConvergeExtension() {
        this.convergeFactory = new ECLDefaultConvergeFactory();
    }

    public void setConvergeFactory(IECLConvergeFactory convergeFactory) {
        // Passing null restores the default factory instead of storing null, so getConvergeFactory
        // always returns a usable factory.
        this.convergeFactory = (convergeFactory == null) ? new ECLDefaultConvergeFactory() : convergeFactory;
    }

    public void reset() {
        this.convergeFactory = new ECLDefaultConvergeFactory();
    }

    public IECLConvergeFactory getConvergeFactory() {
        return this.convergeFactory;
    }
}
