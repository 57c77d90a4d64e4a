app.Service = "ran";
