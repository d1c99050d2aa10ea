// Stand-in for Forge's DeferredRegister: entries wait until the host fills their registry.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    /** Every register handed to a mod bus, in order; the host fills them registry by registry. */
    private static final List<DeferredRegister<?>> REGISTERED = new ArrayList<>();

    private final Registry<T> registry;
    private final String namespace;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(IForgeRegistry<T> registry, String namespace) {
        return new DeferredRegister<>((Registry<T>) registry, namespace);
    }

    @SuppressWarnings("unchecked")
    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) {
        // Forge accepts any registry key here; this stub knows only the creative-tab key and
        // throws for others.
        if (!key.equals(Registries.f_279569_)) throw new IllegalArgumentException("Unknown registry " + key);
        return new DeferredRegister<>((Registry<T>) (Registry<?>) BuiltInRegistries.CREATIVE_MODE_TAB, namespace);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(namespace, name));
        entries.put((RegistryObject<T>) object, supplier);
        return object;
    }

    public void register(IEventBus bus) {
        // The bus is ignored: entries are filled only when fill is called for their registry, not
        // on Forge's registry event.
        REGISTERED.add(this);
    }

    /** Stand-in: fills every register of this registry, as the host does when it reaches that registry. */
    public static void fill(Registry<?> registry) {
        for (DeferredRegister<?> register : REGISTERED) {
            if (register.registry == registry) register.fillEntries();
        }
    }

    private void fillEntries() {
        entries.forEach((object, supplier) -> {
            T value = supplier.get();
            registry.register(object.getId(), value);
            object.value = value;
        });
    }
}
