function fmt(label, value) return label .. ": " .. value end
